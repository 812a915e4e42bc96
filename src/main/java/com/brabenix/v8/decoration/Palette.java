/*
 * Models a color palette decorator: six color intervals, three single colors, a name and an active
 * flag. The byte constructor and getByteData must agree on one 99-byte layout. getPreview scales
 * raw sample bytes by sensitivity, takes a difference along each 280-sample row, and asks
 * getColorByData to blend two interval-interpolated colors per point.
 */
package com.brabenix.v8.decoration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brabenix.updater.R;
import com.brabenix.v8.firmware.Encoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Palette implements Decorator, Serializable {
	private static final int NAME_MAX_SIZE = 30;
	private static final int DIF_M = 4;  // погрешность по амплитуде
	private static final int DIF_T = 4;  // погрешность по времени

	// флаг активности декоратора
	private boolean active;
	// имя палитры
	private String name;
	// цвет текста
	public int fontDepthColor;
	// цвет фона надписи
	public int fontBackColor;
	// цвет шкалы
	public int scaleColor;
	// параметры цвета
	public ColorInterval[] intervals = new ColorInterval[6];
	// параметр чувствительности (не используется при работе с устройством)
	private int sensitivity = 1;

	/**
	 * The copy always starts active with sensitivity 1, whatever the source holds.
	 */
	public Palette(Palette palette) {
		this.fontDepthColor = palette.fontDepthColor;
		this.fontBackColor = palette.fontBackColor;
		this.scaleColor = palette.scaleColor;
		// Each interval is copied, so editing the copy leaves the source as it was.
		for (int i = 0; i < intervals.length; i++) {
			ColorInterval source = palette.intervals[i];
			intervals[i] = new ColorInterval(source.a, source.v, source.v2, source.a1);
		}
		this.name = palette.name;
		this.sensitivity = 1;
		this.active = true;
	}

	/**
	 * Colors and the active flag are random, with active true about half the time; the first
	 * interval argument rises 0, 40, ..., 200 and the last rises 100, 120, ..., 200.
	 */
	public Palette(String n) {
		this.fontDepthColor = ColorReader.getRandomColor();
		this.fontBackColor = ColorReader.getRandomColor();
		this.scaleColor = ColorReader.getRandomColor();
		for (int i = 0; i < intervals.length; i++) {
			intervals[i] = new ColorInterval(40 * i, ColorReader.getRandomColor(), ColorReader.getRandomColor(), 100 + (i * 20));
		}
		this.name = n;
		this.active = Math.random() > 0.5;
	}


	/**
	 * Intervals fill bytes 0 to 47 in 8-byte steps, the colors sit at 48, 52 and 56, the name
	 * takes 30 bytes from 68, and the flag byte is at 98, so data must reach offset + 98.
	 */
	public Palette(byte[] data, int offset) {
		int currentIndex = 0;
		while (currentIndex < 6) {
			intervals[currentIndex] = ColorReader.readInterval(data, offset + currentIndex * 8);
			currentIndex++;
		}
		fontDepthColor = ColorReader.readColor(data, offset + 48);
		fontBackColor = ColorReader.readColor(data, offset + 52);
		scaleColor = ColorReader.readColor(data, offset + 56);

		byte[] tempName = new byte[NAME_MAX_SIZE];
		int length = 0;
		for(int i = 0; i < NAME_MAX_SIZE; i++) {
			tempName[i] = data[offset + 68 + i];
			// Length stops at the last non-zero byte, so trailing padding is dropped but inner
			// zeros stay; for 'A','b',0,0,... it is 2.
			if (tempName[i] != 0) length = i + 1;
		}
		byte[] realNameBytes = new byte[length];
		System.arraycopy(tempName, 0, realNameBytes, 0, length);
		this.name = new String(realNameBytes, StandardCharsets.UTF_8);

		this.active = Encoder.byteToBooleanArray(data[offset + 98])[0];
	}

	@Override
	public byte[] getByteData() {
		ByteBuffer paletteData = ByteBuffer.allocate(99);
		for (ColorInterval ic : intervals) {
			paletteData.put(ColorReader.putInterval(ic));
		}
		paletteData.put(ColorReader.putColor(fontDepthColor));
		paletteData.put(ColorReader.putColor(fontBackColor));
		paletteData.put(ColorReader.putColor(scaleColor));

		// These zero colors fill the span before the name that the byte constructor never reads.
		paletteData.put(ColorReader.putColor(0));
		paletteData.put(ColorReader.putColor(0));

		byte[] csName;
		// Names over 15 characters keep their first 15, so two-byte UTF-8 text such as Cyrillic
		// still fits the 30-byte field.
		if (name.length() > NAME_MAX_SIZE * 0.5) {
			csName = name.substring(0,(int) (NAME_MAX_SIZE * 0.5)).getBytes(StandardCharsets.UTF_8);
		} else {
			csName = name.getBytes(StandardCharsets.UTF_8);
		}
		paletteData.put(ColorReader.addReserveBytes(csName, NAME_MAX_SIZE, (byte) 0));
		paletteData.put((byte) (this.active ? 1 : 0));
		return paletteData.array();
	}

	/**
	 * Используется для иконки
	 * @return массив параметров цветов палитры
	 */
	@Override
	public int[] getColors() {
		// Layout is v at 0-5, v2 at 6-11, then the three single colors; DecoratorItem turns this
		// length of 15 into a 5-across, 3-down icon grid.
		int[] colors = new int[6 * 2 + 3];
		for (int i = 0; i < intervals.length; i++) {
			colors[i] = intervals[i].v;
			colors[i + 6] = intervals[i].v2;
		}
		colors[12] = fontDepthColor;
		colors[13] = fontBackColor;
		colors[14] = scaleColor;
		return colors;
	}

	/**
	 * получение чувствительности палитры
	 * @return чувствительность
	 */
	public int getSensitivity() {
		return sensitivity;
	}

	/**
	 * Установка чувствительности палитры (не используется при работе с устройством)
	 * @param s - чувствительность
	 */
	public void setSensitivity(int s) {
		// Clamped to 0..3, so 5 becomes 3 and -2 becomes 0.
		sensitivity = (s < 0) ? 0 : s > 3 ? 3 : s;
	}

	/**
	 * получение имени палитры
	 * @return имя палитры
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * установка имени палитры
	 * @param n - новое имя
	 */
	@Override
	public void setName(String n) {
		name = n;
	}

	/**
	 * получение статуса палитры
	 * @return статус палитры (false - неактивна, true - активна)
	 */
	@Override
	public boolean isActive() {
		return active;
	}

	/**
	 * установка статуса палитры
	 * @param a - статус (false - неактивна, true - активна)
	 */
	@Override
	public void setActive(boolean a) {
		active = a;
	}

	/**
	 * получение тип декоратора для справки
	 * @return тип декоратора для справки
	 */
	@Override
	public String getType() {
		return "palette";
	}

	/**
	 * дублирование палитры
	 * @return новая палитра
	 */
	@Override
	public Decorator duplicate() {
		return new Palette(this);
	}

	/**
	 * получение превью палитры для справки
	 * @param context контекст Android
	 * @return preview палитры для справки
	 */
	@Override
	public Bitmap getPreview(Context context) {
		byte[] imgData;
		try (InputStream dataInputStream = context.getResources().openRawResource(R.raw.palette_preview)) {
			imgData = new byte[dataInputStream.available()];
			dataInputStream.read(imgData);
		} catch (IOException e) {
			// 56000 zero bytes match the 200 × 280 samples the drawing loop indexes.
			imgData = new byte[56000];
		}

		Bitmap bitmap = Bitmap.createBitmap(210, 210 + 70, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawBitmap(bitmap, 0, 0, null);
		Paint pp = new Paint();
		short color;
		int difT;

		short[] imgInt = applySensitivity(imgData);

		// Row i of the data becomes the vertical column x = i, with sample j at y = j.
		for(int i =0; i < 200; i++) {
			for (int j = 0; j < 280; j++) {
				color = imgInt[i * 280 + j];
				difT = 0;

				// The window reaches 8 samples either way, so only j from 9 to 271 get a
				// difference; the rest keep 0.
				if (j > 8 && j < 272) {
					// With 10 at both points ahead and 0 behind: 40 + 5 = 45, times DIF_M gives
					// 180, shifted right by 4 gives 11; the result is clamped to 0..127.
					difT = (imgInt[i * 280 + j + 4] << 2) + (imgInt[i * 280 + j + 8] >> 1) - (imgInt[i * 280 + j - 4] << 2) - (imgInt[i * 280 + j - 8] >> 1);
					difT = (difT * DIF_M) >> 4;
					if (difT > 127) { difT = 127;}
					if (difT < 0) { difT = 0;}
				}
				// The last 25 samples of a row have their value doubled in getColorByData.
				boolean additionalBluring = j > 254;
				pp.setColor(getColorByData(difT, color, additionalBluring));
				canvas.drawPoint(i,j,pp);
			}
		}

		drawTextWidthBack(canvas, 20, 20, "1.2", 20);
		drawTextWidthBack(canvas, 150, 250, "1.1", 10);

		pp.setStrokeWidth(2);
		pp.setColor(scaleColor);
		canvas.drawLine(200, 0, 200, 280, pp);
		canvas.drawLine(195, 140, 205, 140, pp);
		canvas.drawLine(195, 70, 200, 70, pp);
		canvas.drawLine(195, 210, 200, 210, pp);
		return bitmap;
	}

	// применение к данным отображения показателей чувствительности
	private short[] applySensitivity(byte[] imgData) {
		// Bytes are signed, so values start in -128..127; 100 at sensitivity 3 gives 300 and is
		// clamped to 255, and -5 becomes 0.
		short[] imgInt = new short[imgData.length];
		for (int i = 0; i < imgData.length; i++) {
			short pp;
			if (sensitivity == 0) {
				pp = (short) ((imgData[i]) / 2);
			} else {
				pp = (short) (imgData[i] * sensitivity);
			}
			imgInt[i] = (short) ((pp < 255) ? (pp >= 0) ? pp : 0 : 255);
		}
		return imgInt;
	}

	// вывод текста в изображении
	private void drawTextWidthBack(Canvas canvas, int x, int y, String text, int fontSize ) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fontBackColor);
		// For "1.2" at size 20 the box is 46 by 30, with the baseline 25 below its top.
		float length = (float) (text.length() * fontSize * 0.6);
		canvas.drawRect(x, y, x + length + 10, y + fontSize + 10, paint);
		paint.setColor(fontDepthColor);
		paint.setTextSize(fontSize);
		canvas.drawText(text, x + 5, y + fontSize + 5, paint);
	}

	/**
	 * Вычисление цвета точки превью палитры по данным
	 * @return цвет точки
	 */
	private int getColorByData(int dif, int gamma, boolean blur) {
		int rd = 0;
		int gd = 0;
		int bd = 0;
		int rg = 0;
		int gg = 0;
		int bg = 0;

		int k;
		int g = (!blur) ? gamma : gamma * 2;
		g = g > 254 ? 254 : g;
		k = dif > 254 ? 254 : dif;

		// A value in the range from one a to the next is interpolated linearly from the upper
		// color down. With a values 0 and 40 and parts 0 and 100, k = 20 gives 100 + (100 × -20) /
		// 40 = 50. The range test keeps the divisor positive, a value outside every range leaves
		// 0, and the g side works the same way on a1.
		for (int i = 0; i < (intervals.length - 1); i++) {
			if (k >= intervals[i].a) {
				if (k < intervals[i + 1].a) {
					rd = intervals[i + 1].rv()
						+ ((intervals[i + 1].rv() - intervals[i].rv())*(k - intervals[i + 1].a)) / (intervals[i + 1].a - intervals[i].a);
					gd = intervals[i + 1].gv()
						+ ((intervals[i + 1].gv() - intervals[i].gv())*(k - intervals[i + 1].a)) / (intervals[i + 1].a - intervals[i].a);
					bd = intervals[i + 1].bv()
						+ ((intervals[i + 1].bv() - intervals[i].bv())*(k - intervals[i + 1].a)) / (intervals[i + 1].a - intervals[i].a);
				}
			}
			if (g >= intervals[i].a1) {
				if(g < intervals[i + 1].a1) {
					rg = intervals[i+1].rv2()
							+ ((intervals[i + 1].rv2() - intervals[i].rv2())*(g - intervals[i + 1].a1)) / (intervals[i + 1].a1 - intervals[i].a1);
					gg = intervals[i+1].gv2()
							+ ((intervals[i + 1].gv2() - intervals[i].gv2())*(g - intervals[i + 1].a1)) / (intervals[i + 1].a1 - intervals[i].a1);
					bg = intervals[i+1].bv2()
							+ ((intervals[i + 1].bv2() - intervals[i].bv2())*(g - intervals[i + 1].a1)) / (intervals[i + 1].a1 - intervals[i].a1);
				}
			}
		}
		// The second color is weighted by (254 - k) / 256, about half at k = 127, so it fades as
		// the difference grows.
		int rr = rd + ((rg * (254 - k)) >> 8);
		int gr = gd + ((gg * (254 - k)) >> 8);
		int br = bd + ((bg * (254 - k)) >> 8);
		rr = (rr > 255) ? 255 : (rr >= 0) ? rr : 0;
		gr = (gr > 255) ? 255 : (gr >= 0) ? gr : 0;
		br = (br > 255) ? 255 : (br >= 0) ? br : 0;

		return Color.rgb(rr, gr, br);
	}
}

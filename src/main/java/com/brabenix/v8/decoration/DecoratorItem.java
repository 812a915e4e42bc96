package com.brabenix.v8.decoration;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Внешнее представление декоратора, содержит реализацию и вспомогательные данные
 */
public class DecoratorItem extends DecoratorActions {
	public static final int PLACEMENT_DEVICE = 0;
	public static final int PLACEMENT_PHONE = 1;

	/**
	 * Decorator and its cached icon can be replaced only while the item is unlocked; placement and
	 * locked are fixed at construction.
	 */
	private Decorator decorator;

	// вспомогательные поля, необходимые для отображения иконки палитры
	private int iconWidth = 200;
	private int iconHeight = 200;
	private Bitmap icon = null;

	// размещение (на телефоне или на устройстве)
	private final int placement;
	// запрет на изменение декоратора
	private final boolean locked;

	/**
	 * Конструктор
	 * @param decorator, для которого создается данный Item декоратор
	 * @param placement - обозначение расположения декоратора (на телефоне PLACEMENT_PHONE, на устройстве PLACEMENT_DEVICE)
	 * @param locked - запрет на изменение декоратора
	 */
	public DecoratorItem(Decorator decorator, int placement, boolean locked) {
		this.decorator = decorator;
		this.placement = placement;
		this.locked = locked;
	}

	/**
	 * Установка декоратора
	 * @param decorator - устанавливаемый декоратор
	 */
	public void setDecorator(Decorator decorator) {
		// A locked item ignores the call and keeps both its decorator and its cached icon. A null
		// decorator throws NullPointerException on the setActive call below.
		if(locked) return; // невозможно изменить заблокированный декоратор
		this.decorator = decorator;
		this.decorator.setActive(true); // при установке декоратора, декоратор всегда активен
		icon = null;
	}

	/**
	 * получение декоратора
	 * @return декоратор
	 */
	public Decorator getDecorator() {
		return decorator;
	}

	/**
	 * получение имени декоратора
	 * @return имя декоратора
	 */
	public String getName() {
		return decorator.getName();
	}

	// получение статуса (только для декораторов на устройстве)
	public String getStatus() {
		// Only device items have a status. Locked is checked before the active flag, so a locked
		// and active decorator still reports read-only.
		if(placement == PLACEMENT_DEVICE) {
			if (locked) return "Только чтение";
			if (decorator.isActive()) return "Активная";
			return "Неактивная";
		}
		return "";
	}

	// установка/снятие активности декоратора
	public void setActive(boolean active) {
		if(locked) return; // невозможно изменить заблокированный декоратор
		decorator.setActive(active);
	}
	
	// получение действий с декоратором в зависимости от его размещения
	@Override
	public int[] getAvailableActions() {
		List<Integer> listAction = new ArrayList<>();
		// Codes are appended in display order. A locked device item gets only ACTION_TO_PHONE,
		// ACTION_SHARE and ACTION_VIEW; a placement other than the two constants gets only
		// ACTION_VIEW.
		if (placement == PLACEMENT_DEVICE) {
			if(!locked) {
				listAction.add(ACTION_EDIT);
				listAction.add((decorator.isActive()) ? ACTION_INACTIVE : ACTION_ACTIVE);
			}
			listAction.add(ACTION_TO_PHONE);
			listAction.add(ACTION_SHARE);
		}
		if (placement == PLACEMENT_PHONE) {
			listAction.add(ACTION_EDIT);
			listAction.add(ACTION_DELETE);
			listAction.add(ACTION_CLONE);
			listAction.add(ACTION_TO_DEVICE);
			listAction.add(ACTION_SHARE);
		}
		listAction.add(ACTION_VIEW);
		int[] ret = new int[listAction.size()];
		int i = 0;
		for (Integer integer : listAction) {
			ret[i] = integer;
			i++;
		}
		return ret;
	}

	// проверка - находится ли декоратор на устройстве?
	public boolean isOnDevice() {
		return (placement == PLACEMENT_DEVICE);
	}

	// проверка - находится ли декоратор на телефоне?
	public boolean isOnPhone() {
		return (placement == PLACEMENT_PHONE);
	}

	// установка размера иконки декоратора
	public void setIconSize(int size) {
		this.iconWidth = size;
		this.iconHeight = size;
		icon = null;
	}

	// получение иконки декоратора (если иконка отсутствует - используется алгоритм создания)
	public Bitmap getIcon() {
		// Built once and reused until setIconSize or setDecorator clears it.
		if (icon == null) {
			icon = createBitmap();
		}
		return icon;
	}

	// алгоритм создания иконки
	private Bitmap createImageBitmap() {
		int width = iconWidth;
		int height = iconHeight;
		int[] colors = decorator.getColors();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawBitmap(bitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// Colors go into col rows of row cells each. For the 15 palette colors col = 3 and row =
		// 5, so a 200 px icon has 40 x 66 px cells. An empty color array makes col zero and the
		// division throws ArithmeticException.
		int col = (int) Math.sqrt(colors.length);
		int row = colors.length / col;

		paint.setColor(Color.BLACK);
		RectF rectF = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rectF, 20, 20, paint);

		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			int cStep = width / row;
			int cOffset = (i % row) * cStep;
			int rStep = height / col;
			int rOffset = (i / row) * rStep;
			// The extra 5 px overlap the next cell and cover pixels lost to integer division, for
			// example 3 * 66 = 198 of 200 rows.
			Rect rect = new Rect(cOffset, rOffset, cOffset + cStep + 5, rOffset + rStep + 5);
			canvas.drawRect(rect, paint);
		}
		return bitmap;
	}

	// создание главной иконки
	private Bitmap createBitmap() {
		int width = iconWidth;
		int height = iconHeight;
		// Corner radius is a tenth of the width: 20 px at the default size of 200.
		int radius = width / 10;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Bitmap innerBitmap = createImageBitmap();

		// The grid image has the same size as the icon, so tiling never repeats inside it. Outside
		// the rounded corners the ARGB_8888 result stays transparent, which the RGB_565 grid
		// cannot do.
		BitmapShader shader = new BitmapShader(innerBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
		Paint paint = new Paint();
		paint.setShader(shader);

		Canvas canvas = new Canvas(bitmap);
		RectF rectF = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rectF, radius, radius, paint);

		return bitmap;
	}

	// получение размещения декоратора
	public int getPlacement() {
		return placement;
	}

	// получение блокировки декоратора
	public boolean isLocked() {
		return locked;
	}
}

/*
 * Holds one display colour scheme of six colours plus a name and an active flag, and converts it
 * to and from a fixed 65-byte record. The record has colours at bytes 0..23, two zeroed colour
 * slots, a 32-byte name field from byte 32 and a flag byte at 64. A theme is built with random
 * colours, copied from another theme, or parsed from a byte array at an offset, and getByteData
 * writes the same layout back. getPreview draws a 200x280 bitmap mock-up of a menu in these
 * colours, using drawElement and drawSelectedElement for the individual boxes.
 */
package com.brabenix.v8.decoration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.brabenix.v8.firmware.Encoder;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Theme implements Decorator, Serializable {
    /**
     * Size of the name field in the record: the byte constructor scans all 32 bytes, while
     * getByteData writes at most 15 characters padded to this size.
     */
    private static final int NAME_MAX_SIZE = 32;
    private String name;
    private boolean active;
    public int backColor;
    public int foreColor;
    public int borderColor;
    public int focusBackColorUp;
    public int focusBackColorDown;
    public int focusFontColor;

    public Theme(String name){
        backColor = ColorReader.getRandomColor();
        foreColor = ColorReader.getRandomColor();
        borderColor = ColorReader.getRandomColor();
        focusBackColorUp = ColorReader.getRandomColor();
        focusBackColorDown = ColorReader.getRandomColor();
        focusFontColor = ColorReader.getRandomColor();

        this.name = name;
        // Roughly half of randomly built themes start active.
        active = Math.random() > 0.5;
    }

    public Theme(Theme source){
        backColor = source.backColor;
        foreColor = source.foreColor;
        borderColor = source.borderColor;
        focusBackColorUp = source.focusBackColorUp;
        focusBackColorDown = source.focusBackColorDown;
        focusFontColor = source.focusFontColor;
        name = source.name;
        // A copy is active whatever the source's flag was, so duplicate() also yields an active
        // theme.
        active = true;
    }

    public Theme(byte[] colorData, int offset){
        backColor = ColorReader.readColor(colorData, offset);
        foreColor = ColorReader.readColor(colorData, offset+4);
        borderColor = ColorReader.readColor(colorData, offset+8);
        focusBackColorUp = ColorReader.readColor(colorData, offset+12);
        focusBackColorDown = ColorReader.readColor(colorData, offset+16);
        focusFontColor = ColorReader.readColor(colorData, offset+20);
        // The name length is the index after the last non-zero byte, so trailing zero padding is
        // dropped but zero bytes inside the name are kept.
        byte[] nameByte = new byte[NAME_MAX_SIZE];
        int nameLength = 0;
        for (int i = 0; i < NAME_MAX_SIZE; i++) {
            nameByte[i] = colorData[offset + 32 + i];
            if (nameByte[i] != 0) nameLength = i + 1;
        }
        byte[] finalName = new byte[nameLength];
        System.arraycopy(nameByte, 0, finalName, 0, nameLength);
        name = new String(finalName, StandardCharsets.UTF_8);
        // The active flag is the first element that Encoder.byteToBooleanArray gives for byte
        // offset+64, which pairs with the 0x01 or 0x00 that getByteData writes there.
        active = Encoder.byteToBooleanArray(colorData[offset + 64])[0];
    }

    @Override
    public int[] getColors(){
        int[] colors = new int[6];
        colors[0] = backColor;
        colors[1] = foreColor;
        colors[2] = borderColor;
        colors[3] = focusBackColorUp;
        colors[4] = focusBackColorDown;
        colors[5] = focusFontColor;
        return colors;
    }

    @Override
    public byte[] getByteData(){
        ByteBuffer buffer = ByteBuffer.allocate(65);
        buffer.put(ColorReader.putColor(backColor));
        buffer.put(ColorReader.putColor(foreColor));
        buffer.put(ColorReader.putColor(borderColor));
        buffer.put(ColorReader.putColor(focusBackColorUp));
        buffer.put(ColorReader.putColor(focusBackColorDown));
        buffer.put(ColorReader.putColor(focusFontColor));
        // Two zero colours fill bytes 24..31 so that the name starts at byte 32, where the byte
        // constructor reads it.
        buffer.put(ColorReader.putColor(0));
        buffer.put(ColorReader.putColor(0));
        // The name is cut to 15 characters before UTF-8 encoding; for example, 15 Cyrillic
        // characters encode to 30 bytes and still fit the 32-byte field once it is padded with
        // zeros.
        String storedName = name.length() > 15 ? name.substring(0, 15) : name;
        buffer.put(ColorReader.addReserveBytes(storedName.getBytes(StandardCharsets.UTF_8), NAME_MAX_SIZE, (byte)0));
        buffer.put((byte)(active ? 0x01 : 0x00));
        return buffer.array();
    }
    /**
     * Passes null to the Context overload, whose body never reads the context.
     */
    public Bitmap getPreview(){
        return getPreview(null);
    }

    @Override
    public Bitmap getPreview(Context context){
        int WIDTH = 200;
        int HEIGHT = 280;

        int MARGINS = 20;
        int PADDING = 10;

        Bitmap bmp = Bitmap.createBitmap(WIDTH,HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bmp, 0, 0, null);
        Paint paint = new Paint();
        int yPosition = PADDING;
        int mainMenuFontSize = 20;
        int foreFontSize = 16;
        int elementStep = 30;
        // yPosition becomes 40, the panel top; the panel spans x 0..180 and y 40..235, list items
        // sit at x 20 and y 70, 100, 130, the selected item at y 160, the title at y 10, and the
        // two buttons at y 245, x 0 and x 110.
        yPosition += elementStep;
        paint.setColor(backColor);
        paint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF(
                0,
                yPosition,
                WIDTH - MARGINS,
                HEIGHT - PADDING - 35
        );
        // The same rect is filled with backColor and then stroked with borderColor, so the outline
        // is drawn on top of the fill.
        canvas.drawRoundRect(rect, 5, 5, paint);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, 5, 5, paint);
        //ELEMENTS
        int elementsCount = 3;
        for(int i = 1; i <= elementsCount; i++){
            drawElement(canvas, MARGINS, yPosition + i * elementStep, "Элемент "+i, foreFontSize);
        }

        //SELECTED_ELEMENT
        drawSelectedElement(canvas, MARGINS, yPosition + 4 * elementStep, "Элемент выбран", foreFontSize);

        //MAIN MENU
        drawElement(canvas, 0, PADDING, "Меню эхолота", mainMenuFontSize);
        // bottom row of buttons
        int bottomY = HEIGHT - PADDING - 25;
        drawElement(canvas, 0, bottomY, "Выбор", mainMenuFontSize);
        drawElement(canvas, WIDTH/2 + PADDING, bottomY, "Назад", mainMenuFontSize);
        return bmp;
    }
    private void drawElement(Canvas canvas, int x, int y, String label, int fontSize){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        // Box width is estimated from the character count at 0.6 of the font size per character
        // plus 10; for example, a 5-character label at size 20 gives 5*20*0.6+10 = 70 pixels, with
        // height 20+10 = 30.
        float rectWidth = (float) ((label.length() * fontSize * 0.6) + 10);
        RectF rectF = new RectF(x, y, x + rectWidth, y + fontSize + 10);
        canvas.drawRoundRect(rectF, 5, 5, paint);
        paint.setColor(foreColor);
        paint.setStyle(Paint.Style.FILL);
        // Text is always drawn at size 16; fontSize only sets the box size and the baseline at
        // y+fontSize+2.
        paint.setTextSize(16);
        canvas.drawText(label, x+5, y + fontSize + 2, paint);
    }
    private void drawSelectedElement(Canvas canvas, int x, int y, String label, int fontSize){
        float rectWidth = (float) ((label.length() * fontSize * 0.6) + 10);
        int height = fontSize + 10;

        // The gradient runs vertically from focusBackColorUp at the box top to focusBackColorDown
        // at its bottom, and CLAMP holds the end colours beyond that span.
        LinearGradient linearGradient = new LinearGradient(
                x, y,
                x, y + height,
                focusBackColorUp,
                focusBackColorDown,
                Shader.TileMode.CLAMP);
        Paint filler = new Paint();
        filler.setDither(true);
        filler.setShader(linearGradient);
        RectF rectF = new RectF(x, y, x + rectWidth, y + height);
        canvas.drawRoundRect(rectF, 5, 5, filler);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(focusFontColor);
        paint.setTextSize(16);
        canvas.drawText(label, x+5, y + fontSize + 2, paint);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;

    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public Decorator duplicate() {
        return new Theme(this);
    }

    @Override
    public String getType() {
        return "theme";
    }

}

/*
 * Reads five palettes from a section at 100-byte strides and writes them back into a 512-byte
 * section. On writing, each 99-byte block is padded to 100, missing slots get inactive
 * placeholders, and a CRC32 over the first 508 bytes is stored in the last four. It also converts
 * between palette arrays and DecoratorItem lists.
 */
package com.brabenix.v8.decoration;

import com.brabenix.v8.firmware.Encoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Класс для обработки палитр
 */
public abstract class PaletteReader {
	// размер блока данных палитры в байтах
	public static final int BLOCK_SIZE = 100;
	// кол-во палитр
	private static final int COUNT = 5;

	public static Palette[] readPalettesFromSectionData(byte[] data) {
		Palette[] b = new Palette[COUNT];
		for (int i = 0; i < COUNT; i++) {
			b[i] = new Palette(data, i * BLOCK_SIZE);
		}
		return b;
	}

	public static byte[] writePalettesForSectionData(Palette[] palettes) {
		ByteBuffer result = ByteBuffer.allocate(512);
		for (int i = 0; i < COUNT; i++) {
			Palette p;
			// Missing slots get an inactive placeholder; palettes past the fifth are ignored.
			if (i >= palettes.length) {
				p = new Palette("Undefined");
				p.setActive(false);
			} else {
				p = palettes[i];
			}
			result.put(addReserveBytes(p.getByteData(), BLOCK_SIZE, (byte) 0));
		}
		// контрольная сумма занимает последние 4 байта секции
		Checksum crc32 = new CRC32();
		// Bytes 500 to 507 stay zero and are included in the checksum.
		crc32.update(result.array(), 0, 508);
		byte[] crcBytes = Encoder.putInvertUnsigned4Bytes(crc32.getValue());
		int cnt = 508;
		for (byte crcByte : crcBytes) {
			// Absolute puts write at 508 to 511 without moving the buffer position.
			result.put(cnt, crcByte);
			cnt++;
		}
		return result.array();
	}

	public static byte[] addReserveBytes(byte[] dataArray, int resultArrayLength, byte resetValue) {
		ByteBuffer buffer = ByteBuffer.allocate(resultArrayLength);
		// A dataArray longer than resultArrayLength makes put throw BufferOverflowException.
		buffer.put(dataArray);
		for (int i = dataArray.length; i < resultArrayLength; i++) {
			buffer.put(resetValue);
		}
		return buffer.array();
	}

	public static Palette[] decoratorsToPalettes(ArrayList<DecoratorItem> containers) {
		Palette[] result = new Palette[containers.size()];
		int i = 0;
		for (DecoratorItem iDecoratorContainer : containers) {
			// Any item holding a non-Palette decorator throws ClassCastException.
			result[i] = (Palette) iDecoratorContainer.getDecorator();
			i++;
		}
		return result;
	}

	public static ArrayList<DecoratorItem> palettesToDecorators(Palette[] palettes, int placement) {
		ArrayList<DecoratorItem> result = new ArrayList<>();
		int i = 0;
		for (Palette palette : palettes) {
			// On the device the first three items are locked; phone items never are.
			result.add(new DecoratorItem(palette, placement, (placement == DecoratorItem.PLACEMENT_DEVICE && i < 3)));
			i++;
		}
		return result;
	}
}

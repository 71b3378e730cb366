/*
 * Builds share images on fixed-size white canvases and can also shrink a picture by JPEG quality
 * or save one to a file. Each layout method stretches its inputs with getNewSizeBitmap and draws
 * them at fixed pixel offsets. That helper turns a null input into a blank bitmap, so a missing
 * picture leaves an empty area instead of failing. The poster methods also draw the joined prices
 * in up to two 20-character rows, plus an optional description line. Nothing is shared between
 * calls, and each call returns a new bitmap.
 */
package com.norrera.common.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PicUtils {

	/**
	 * Fits a bitmap into an 800x1066 (3:4) canvas. The JPEG encoding is decoded only for its
	 * bounds, so just outWidth and outHeight are used from it. Above 1024 KB at quality 100, it is
	 * re-encoded at quality 60.
	 */
	public static Bitmap comp(Bitmap bitmap) {
		Bitmap bit = Bitmap.createBitmap(800, 1066, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.WHITE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			if (baos.toByteArray().length / 1024 > 1024) {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			}
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float targetWidth = 800f;
		float targetHeight = 1066f;

		// This branch handles images at least as wide as 3:4 (4w/3 >= h) and at least 800 wide.
		// They are scaled to width 800 and centred vertically. For example, 1600x900 becomes
		// 800x450, drawn at y (1066-450)/2 = 308.
		if (4 * w / 3 >= h && w >= targetWidth) {
			canvas.drawBitmap(getNewSizeBitmap(bitmap, 800, 800 * newOpts.outHeight / newOpts.outWidth), 0,
					(1066 - 800 * newOpts.outHeight / newOpts.outWidth) / 2, null);
		} else if (4 * w / 3 < h && h > targetHeight) {
			// This branch handles images taller than 3:4 and over 1066 high. They are scaled to
			// height 1066, and 3200w/3/h gives the matching width. For example, 900x2400 becomes
			// 400x1066, drawn at x (800-400)/2 = 200.
			canvas.drawBitmap(getNewSizeBitmap(bitmap, 3200 * newOpts.outWidth / 3 / newOpts.outHeight, 1066),
					(800 - 3200 * newOpts.outWidth / 3 / newOpts.outHeight) / 2, 0, null);
		} else {
			// In the remaining case the image already fits within 800x1066, for example 600x700,
			// so it is drawn unscaled and centred.
			if (bitmap != null)
				canvas.drawBitmap(bitmap, (800 - newOpts.outWidth) / 2, (1066 - newOpts.outHeight) / 2, null);
		}
		return bit;
	}

	 /**
     * 图片质量压缩
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos); // 质量压缩方法
            // Sizes are whole KB, so the loop runs while the output is at least 81 KB (82944
            // bytes). Retries restart at quality 100 and drop by 10 each pass, down to 0.
            while (baos.toByteArray().length / 1024 > 80 && options >= 0) {
                baos.reset(); // 重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                // If quality 0 still leaves 81 KB or more, the loop stops after 11 retries with
                // options at -10. That last encoding is the one decoded.
                options -= 10;// 每次都减少10
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // With a null bitmap the stream is empty, and decodeStream returns null.
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }
	/**
	 * 用户头像+一个商品+一个二维码
	 */
	public static Bitmap newBitmapOne(Bitmap bit1, Bitmap bit2, Bitmap bit3, String userIcon, String regPrice,
			String salePrice, String shortDesc, String others) {
		// Lays out an 800x1340 poster. bit1 becomes a 110-pixel circle at (58,60), bit2 is
		// stretched to 600x800 at (105,235), and bit3, if given, is drawn at 210x210 at
		// (550,1100). The userIcon string is drawn as text beside the circle.
		Bitmap bit = Bitmap.createBitmap(800, 1340, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.WHITE);

		Bitmap b = getCircleBitmap(bit1, 110, 110);
		// A null bit2 still yields a transparent 600x800 bitmap, so that area stays white.
		Bitmap bit_temp1 = getNewSizeBitmap(bit2, 600, 800);
		Bitmap bit_temp2 = bit3 == null ? null : getNewSizeBitmap(bit3, 210, 210);
		canvas.drawBitmap(b, 58, 60, null);
		canvas.drawBitmap(bit_temp1, 105, 235, null);
		if (bit3 != null)
			canvas.drawBitmap(bit_temp2, 550, 1100, null);

		TextPaint t = null;
		Rect targetRect = null;

		t = new TextPaint();
		t.setColor(Color.BLACK);
		t.setTextSize(30);
		targetRect = new Rect();
		t.getTextBounds(userIcon, 0, userIcon.length(), targetRect);
		// For text bounds, height minus bottom equals -top, so this baseline puts the top of the
		// glyphs at y 70.
		canvas.drawText(userIcon, 210, 70 + (targetRect.height() - targetRect.bottom), t);

		int maxStringLineChar = 20;
		// 文字过长则换行
		String salePriceTxt = regPrice+" "+salePrice;
		// The row count is the joined length divided by 20, rounded up and capped at 2. For
		// example, a 12-character regPrice, the space and a 15-character salePrice make 28
		// characters. That gives rows for characters 0-19 and 20-27. The last row ends at
		// min(length, 40), so characters past 40 are not drawn.
		int line = (int) Math.ceil(Double.valueOf(regPrice.length()+salePrice.length()+1) / maxStringLineChar);
		if (line > 2) {
			line = 2;
		}

		for (int i = 0; i < line; i++) {
			String ss = "";
			if (i == line - 1) {
				int last = salePriceTxt.length() > 40 ? 40 : salePriceTxt.length();
				ss = salePriceTxt.substring(i * maxStringLineChar, last);
			} else {
				ss = salePriceTxt.substring(i * maxStringLineChar, (i + 1) * maxStringLineChar);
			}

			targetRect = new Rect();
			t.getTextBounds(ss, 0, ss.length(), targetRect);
			// Row i sits at 1135 + 44i plus half its text height, so the second row is 44 pixels
			// below the first.
			canvas.drawText(ss, 60, i * 34 + 1135 + i * 10 + targetRect.height() / 2, t);
		}

		// shortDesc and others are drawn only when others is non-empty. They share a top edge at y
		// 1225. others starts at shortDesc.length()*30 + 75, which allows 30 pixels per character;
		// a 4-character shortDesc puts it at x 195.
		if (!TextUtils.isEmpty(others)) {
			t = new TextPaint();
			t.setColor(Color.BLACK);
			t.setTextSize(34);
			targetRect = new Rect();
			t.getTextBounds(shortDesc, 0, shortDesc.length(), targetRect);
			canvas.drawText(shortDesc, 60, (targetRect.height() - targetRect.bottom) + 1225, t);

			t = new TextPaint();
			t.setColor(Color.BLACK);
			t.setTextSize(42);
			targetRect = new Rect();
			t.getTextBounds(others, 0, others.length(), targetRect);
			canvas.drawText(others, shortDesc.length() * 30 + 75, (targetRect.height() - targetRect.bottom) + 1225, t);

		}

		return bit;
	}
	
	/**
	 * Builds the single-picture poster without the avatar and top text. bit1 is stretched to
	 * 600x800, and bit2, if given, to 230x210. Price rows are spaced 40 pixels apart (1135 + 40i)
	 * rather than 44.
	 */
	public static Bitmap newBitmapOneHasNoUserIcon(Bitmap bit1, Bitmap bit2, String regPrice,
			String salePrice, String shortDesc,String others) {
		Bitmap bit = Bitmap.createBitmap(800, 1340, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.WHITE);
		Bitmap bit_temp1 = getNewSizeBitmap(bit1, 600, 800);
		Bitmap bit_temp2 = bit2 == null ? null : getNewSizeBitmap(bit2, 230, 210);
		canvas.drawBitmap(bit_temp1, 105, 235, null);
		if (bit2 != null)
			canvas.drawBitmap(bit_temp2, 550, 1100, null);

		TextPaint t = null;
		Rect targetRect = null;

		t = new TextPaint();
		t.setColor(Color.BLACK);
		t.setTextSize(30);
		targetRect = new Rect();

		int maxStringLineChar = 20;
		String salePriceTxt ="";
		
		salePriceTxt = regPrice+" "+salePrice;
		
		int line = (int) Math.ceil(Double.valueOf(regPrice.length()+salePrice.length()+1) / maxStringLineChar);
		if (line > 2) {
			line = 2;
		}

		for (int i = 0; i < line; i++) {
			String ss = "";
			if (i == line - 1) {
				int last = salePriceTxt.length() > 40 ? 40 : salePriceTxt.length();
				ss = salePriceTxt.substring(i * maxStringLineChar, last);
			} else {
				ss = salePriceTxt.substring(i * maxStringLineChar, (i + 1) * maxStringLineChar);
			}

			targetRect = new Rect();
			t.getTextBounds(ss, 0, ss.length(), targetRect);
			canvas.drawText(ss, 60, i * 30 + 1135 + i * 10 + targetRect.height() / 2, t);
		}

		if (!TextUtils.isEmpty(others)) {
			t = new TextPaint();
			t.setColor(Color.BLACK);
			t.setTextSize(34);
			targetRect = new Rect();
			t.getTextBounds(shortDesc, 0, shortDesc.length(), targetRect);
			canvas.drawText(shortDesc, 60, (targetRect.height() - targetRect.bottom) + 1225, t);

			t = new TextPaint();
			t.setColor(Color.BLACK);
			t.setTextSize(42);
			targetRect = new Rect();
			t.getTextBounds(others, 0, others.length(), targetRect);
			canvas.drawText(others, shortDesc.length() * 30 + 75, (targetRect.height() - targetRect.bottom) + 1225, t);
		}

		return bit;
	}

	/**
	 * 用户头像+四个商品+一个二维码
	 */
	public static Bitmap newBitmapFour(Bitmap bit1, Bitmap bit2, Bitmap bit3, Bitmap bit4, Bitmap userIcon,
			Bitmap qrCode, String shortDesc, String regPrice, String salePrice, String Welcome, String others) {
		// Places the four pictures at 300x400 each in a 2x2 grid at x 105 and 405 and y 235 and
		// 635. The grid fills the same 600x800 area as the single-picture poster. shortDesc is
		// drawn beside the avatar, and Welcome takes the bottom description slot before others.
		Bitmap bit = Bitmap.createBitmap(800, 1340, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.WHITE);

		Bitmap b = getCircleBitmap(userIcon, 110, 110);
		Bitmap bit_temp1 = getNewSizeBitmap(bit1, 300, 400);
		Bitmap bit_temp2 = getNewSizeBitmap(bit2, 300, 400);
		Bitmap bit_temp3 = getNewSizeBitmap(bit3, 300, 400);
		Bitmap bit_temp4 = getNewSizeBitmap(bit4, 300, 400);
		Bitmap bit_temp5 = qrCode == null ? null : getNewSizeBitmap(qrCode, 210, 210);
		canvas.drawBitmap(b, 58, 60, null);
		canvas.drawBitmap(bit_temp1, 105, 235, null);
		canvas.drawBitmap(bit_temp2, 405, 235, null);
		canvas.drawBitmap(bit_temp3, 105, 635, null);
		canvas.drawBitmap(bit_temp4, 405, 635, null);
		if (qrCode != null)
			canvas.drawBitmap(bit_temp5, 550, 1100, null);

		TextPaint t = null;
		Rect targetRect = null;

		t = new TextPaint();
		t.setColor(Color.BLACK);
		t.setTextSize(30);
		targetRect = new Rect();
		t.getTextBounds(shortDesc, 0, shortDesc.length(), targetRect);
		canvas.drawText(shortDesc, 210, 70 + (targetRect.height() - targetRect.bottom), t);

		int maxStringLineChar = 20;
		// 文字过长则换行
		String salePriceTxt = regPrice+" "+salePrice;
		int line = (int) Math.ceil(Double.valueOf(regPrice.length()+salePrice.length()+1) / maxStringLineChar);
		if (line > 2) {
			line = 2;
		}

		for (int i = 0; i < line; i++) {
			String ss = "";
			if (i == line - 1) {
				int last = salePriceTxt.length() > 40 ? 40 : salePriceTxt.length();
				ss = salePriceTxt.substring(i * maxStringLineChar, last);
			} else {
				ss = salePriceTxt.substring(i * maxStringLineChar, (i + 1) * maxStringLineChar);
			}

			targetRect = new Rect();
			t.getTextBounds(ss, 0, ss.length(), targetRect);
			canvas.drawText(ss, 60, i * 34 + 1135 + i * 10 + targetRect.height() / 2, t);
		}

		if (!TextUtils.isEmpty(others)) {
			t = new TextPaint();
			t.setColor(Color.BLACK);
			t.setTextSize(34);
			targetRect = new Rect();
			t.getTextBounds(Welcome, 0, Welcome.length(), targetRect);
			canvas.drawText(Welcome, 60, (targetRect.height() - targetRect.bottom) + 1225, t);

			t = new TextPaint();
			t.setColor(Color.BLACK);
			t.setTextSize(42);
			targetRect = new Rect();
			t.getTextBounds(others, 0, others.length(), targetRect);
			canvas.drawText(others, Welcome.length() * 30 + 75, (targetRect.height() - targetRect.bottom) + 1225, t);

		}

		return bit;
	}
	
	/**
	 * Uses the same 2x2 grid without the avatar and top text, with qrCode at 230x210. Price rows
	 * are spaced 40 pixels apart. The description reuses the 30-pixel price paint, and others is
	 * drawn at text size 40.
	 */
	public static Bitmap newBitmapFourNoUserIcon(Bitmap bit1, Bitmap bit2, Bitmap bit3, Bitmap bit4, 
			Bitmap qrCode, String regPrice, String salePrice,String shortDesc, String others) {
		Bitmap bit = Bitmap.createBitmap(800, 1340, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.WHITE);

		Bitmap bit_temp1 = getNewSizeBitmap(bit1, 300, 400);
		Bitmap bit_temp2 = getNewSizeBitmap(bit2, 300, 400);
		Bitmap bit_temp3 = getNewSizeBitmap(bit3, 300, 400);
		Bitmap bit_temp4 = getNewSizeBitmap(bit4, 300, 400);
		Bitmap bit_temp5 = qrCode == null ? null : getNewSizeBitmap(qrCode, 230, 210);
		canvas.drawBitmap(bit_temp1, 105, 235, null);
		canvas.drawBitmap(bit_temp2, 405, 235, null);
		canvas.drawBitmap(bit_temp3, 105, 635, null);
		canvas.drawBitmap(bit_temp4, 405, 635, null);
		if (qrCode != null)
			canvas.drawBitmap(bit_temp5, 550, 1100, null);

		TextPaint t = null;
		Rect targetRect = null;

		t = new TextPaint();
		t.setColor(Color.BLACK);
		t.setTextSize(30);
		targetRect = new Rect();

		int maxStringLineChar = 20;
		// 文字过长则换行
		String salePriceTxt = regPrice+" "+salePrice;
		
		int line = (int) Math.ceil(Double.valueOf(regPrice.length()+salePrice.length()+1) / maxStringLineChar);
		if (line > 2) {
			line = 2;
		}

		for (int i = 0; i < line; i++) {
			String ss = "";
			if (i == line - 1) {
				int last = salePriceTxt.length() > 40 ? 40 : salePriceTxt.length();
				ss = salePriceTxt.substring(i * maxStringLineChar, last);
			} else {
				ss = salePriceTxt.substring(i * maxStringLineChar, (i + 1) * maxStringLineChar);
			}

			targetRect = new Rect();
			t.getTextBounds(ss, 0, ss.length(), targetRect);
			canvas.drawText(ss, 60, i * 30 + 1135 + i * 10 + targetRect.height() / 2, t);
		}

		if (!TextUtils.isEmpty(others)) {
			
			targetRect = new Rect();
			t.getTextBounds(shortDesc, 0, shortDesc.length(), targetRect);
			canvas.drawText(shortDesc, 60, (targetRect.height() - targetRect.bottom) + 1225, t);

			t = new TextPaint();
			t.setColor(Color.BLACK);
			t.setTextSize(40);
			targetRect = new Rect();
			t.getTextBounds(others, 0, others.length(), targetRect);
			canvas.drawText(others, shortDesc.length() * 30 + 75, (targetRect.height() - targetRect.bottom) + 1225, t);

		}

		return bit;
	}

	/**
	 * 一张图
	 */
	public static Bitmap newBitmap(Bitmap bitmap) {
		// Stretches one picture to the full 800x1066. No background is painted, so a null input
		// gives a fully transparent result.
		Bitmap bit = Bitmap.createBitmap(800, 1066, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		Bitmap b = getNewSizeBitmap(bitmap, 800, 1066);
		canvas.drawBitmap(b, 0, 0, null);
		return bit;
	}

	/**
	 * 两张图
	 */
	public static Bitmap newBitmap2(Bitmap bit1, Bitmap bit2) {
		// Draws two 395x526 pictures side by side. The white strip at x 395-404 is the 10-pixel
		// gap.
		Bitmap bit = Bitmap.createBitmap(800, 526, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.WHITE);
		Bitmap bit_temp1 = getNewSizeBitmap(bit1, 395, 526);
		Bitmap bit_temp2 = getNewSizeBitmap(bit2, 395, 526);
		canvas.drawBitmap(bit_temp1, 0, 0, null);
		canvas.drawBitmap(bit_temp2, 405, 0, null);
		return bit;
	}

	/**
	 * 三张图
	 */
	public static Bitmap newBitmap3(Bitmap bit1, Bitmap bit2, Bitmap bit3) {
		// Draws three 260x346 pictures with two 10-pixel gaps, since 3*260 + 2*10 = 800.
		Bitmap bit = Bitmap.createBitmap(800, 346, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.WHITE);
		Bitmap bit_temp1 = getNewSizeBitmap(bit1, 260, 346);
		Bitmap bit_temp2 = getNewSizeBitmap(bit2, 260, 346);
		Bitmap bit_temp3 = getNewSizeBitmap(bit3, 260, 346);
		canvas.drawBitmap(bit_temp1, 0, 0, null);
		canvas.drawBitmap(bit_temp2, 270, 0, null);
		canvas.drawBitmap(bit_temp3, 540, 0, null);
		return bit;
	}

	/**
	 * 四张图
	 */
	public static Bitmap newBitmap4(Bitmap bit1, Bitmap bit2, Bitmap bit3, Bitmap bit4) {
		// Draws a 2x2 grid of 395x526 pictures with 10-pixel gaps, since 2*526 + 10 = 1062 rows.
		Bitmap bit = Bitmap.createBitmap(800, 1062, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.WHITE);
		Bitmap bit_temp1 = getNewSizeBitmap(bit1, 395, 526);
		Bitmap bit_temp2 = getNewSizeBitmap(bit2, 395, 526);
		Bitmap bit_temp3 = getNewSizeBitmap(bit3, 395, 526);
		Bitmap bit_temp4 = getNewSizeBitmap(bit4, 395, 526);
		canvas.drawBitmap(bit_temp1, 0, 0, null);
		canvas.drawBitmap(bit_temp2, 405, 0, null);
		canvas.drawBitmap(bit_temp3, 0, 536, null);
		canvas.drawBitmap(bit_temp4, 405, 536, null);
		return bit;
	}

	/**
	 * 根据给定的宽和高进行拉伸
	 * 
	 * @param bitmap
	 *            原图
	 * @param newWidth
	 *            新图的宽
	 * @param newHeight
	 *            新图的高
	 * @return new Bitmap
	 */
	public static Bitmap getNewSizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null) {
			return Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
		}
		// Each axis is scaled independently, so the aspect ratio is not kept. For example,
		// 1000x1000 to 300x400 uses factors 0.3 and 0.4.
		float scaleWidth = ((float) newWidth) / bitmap.getWidth();
		float scaleHeight = ((float) newHeight) / bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Passing true enables filtering, which smooths the scaled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Scales the bitmap to newWidth x newHeight and then masks it into a circle. The circle has
	 * radius 55, centred at (55,55), on a fixed 110x110 canvas. Both calls here pass 110 for each
	 * size, so the scaled image fills that canvas.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null)
			return Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
		float scaleWidth = ((float) newWidth) / bitmap.getWidth();
		float scaleHeight = ((float) newHeight) / bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		Paint p = new Paint();
		p.setAntiAlias(true);
		Bitmap bit = Bitmap.createBitmap(110, 110, Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawCircle(110 / 2, 110 / 2, 110 / 2, p);
		// The circle must be drawn before this mode is set. SRC_IN then keeps the bitmap's pixels
		// only where the circle is, leaving the corners transparent.
		p.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(newbm, 0, 0, p);
		return bit;
	}

	/**
	 * 将处理后的图片保存为本地文件; false when it was not written
	 */
	public static boolean saveImg(Bitmap bitmap, String path) {
		// Missing parent directories are created first. Exceptions are caught here and answered
		// with false.
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			// The stream is closed by try-with-resources whether compress succeeds or throws.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				// The result of compress is returned, so a failed encoding also gives false.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			return false;
		}
	}

}

/*
 * Exports a subject's snaps as a PDF, one page per snap, each page sized exactly to its image with
 * a signature strip below. For each snap it decodes the stored file at full size and draws it
 * above a white band holding a scaled signature. It then compresses the result to JPEG and adds it
 * to an iText document with zero margins. Progress is reported in three steps per snap and then as
 * 1, and the file name without its extension is returned.
 */
package com.alritix.snapnotes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PdfUtils {

	/**
	 * Receives a fraction from 0 toward 1 as the export advances.
	 */
	public static interface ProgressListener {
		void progressChanged(float progress);
	}

	public static String generateSubjectPdf(Context context, Subject subject, ProgressListener progressListener, File dir) throws DocumentException, IOException {
		// A null list returns null and creates no file; an empty list still opens and writes a
		// document with no snap pages.
		if (subject.getSnapList() == null)
			return null;
		Paint antiAliasPaint = new Paint();
		antiAliasPaint.setAntiAlias(true);
		antiAliasPaint.setColor(0xFFFFFFFF);

		Bitmap signatureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.signature_1000dp);
		if (!dir.exists()) dir.mkdir();
		// Characters other than letters, digits, dot and hyphen become underscores before a
		// timestamp is appended, so the title "Math 1" starts the name with Math_1_.
		String pdfName = subject.getTitle().replaceAll("[^a-zA-Z0-9.-]", "_") + new SimpleDateFormat("_yyyy-MM-dd_HH.mm.ss").format(new Date());
		File pdfFile = new File(dir, pdfName + ".pdf");
		if (!pdfFile.exists()) pdfFile.createNewFile();
		OutputStream output = new FileOutputStream(pdfFile);
		Document document = new Document();
		PdfWriter.getInstance(document, output);
		document.open();
		document.addTitle(subject.getTitle());
		document.addAuthor("SnapNotes");
		document.addSubject(subject.getTitle());
		document.addCreator("SnapNotes");
		document.addKeywords("SnapNotes, " + subject.getTitle());
		float progress = 0F;
		int nbSnaps = subject.getSnapList().size();
		try {
			for (Snap snap : subject.getSnapList()) {
				// Three steps per snap out of nbSnaps*3: with 2 snaps the values run from 0/6 to
				// 5/6, then 1 after the loop.
				if (progressListener != null) progressListener.progressChanged(progress++ / (nbSnaps * 3));
				// Rotation 0: the snap file is used as stored.
				Bitmap bitmap = BitmapUtils.getOriginalSizeBitmap(snap.getSnapFile().getAbsolutePath(), 0);
				if (progressListener != null) progressListener.progressChanged(progress++ / (nbSnaps * 3));
				bitmap = addSignatureToBitmap(bitmap, signatureBitmap, antiAliasPaint);
				if (progressListener != null) progressListener.progressChanged(progress++ / (nbSnaps * 3));
				// Pixels are used directly as PDF points, and setPageSize must precede newPage for
				// the new page to take that size.
				Rectangle pageSize = new Rectangle(bitmap.getWidth(), bitmap.getHeight());
				document.setPageSize(pageSize);
				document.setMargins(0f, 0f, 0f, 0f);
				document.newPage();
				document.add(Image.getInstance(bitmapToArray(bitmap)));
			}
		} catch (DocumentException | IOException | RuntimeException e) {
			// A failed export closes its file and leaves no partial PDF behind.
			output.close();
			pdfFile.delete();
			throw e;
		}
		if (progressListener != null) progressListener.progressChanged(1F);
		document.close();
		return pdfName;
	}

	private static byte[] bitmapToArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, FileUtils.SNAP_JPEG_QUALITY, stream);
		return stream.toByteArray();
	}

	private static Bitmap addSignatureToBitmap(Bitmap src, Bitmap signature, Paint paint) {
        // A signature wider than a third of the image is shrunk to that third with its aspect
        // ratio kept: for a 1200 px image, a 1000x200 signature becomes 400x80.
        if (src.getWidth()/3 < signature.getWidth())
        	signature = Bitmap.createScaledBitmap(signature, src.getWidth()/3, signature.getHeight()*src.getWidth()/signature.getWidth()/3, false);
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight() + signature.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(dest);
        cs.drawBitmap(src, 0f, 0f, paint);
        // The paint is opaque white, so this fills the band under the image behind the signature.
        cs.drawRect(0, src.getHeight(), src.getWidth(), dest.getHeight(), paint);
        cs.drawBitmap(signature, 0, src.getHeight(), paint);
        return dest;
    }

	/**
	 * Public form of the same compositing that decodes the signature resource and builds the white
	 * paint itself on each call.
	 */
	public static Bitmap addSignatureToBitmap(Context context, Bitmap src) {
		Paint antiAliasPaint = new Paint();
		antiAliasPaint.setAntiAlias(true);
		antiAliasPaint.setColor(0xFFFFFFFF);
		Bitmap signature = BitmapFactory.decodeResource(context.getResources(), R.drawable.signature_1000dp);
		if (src.getWidth()/3 < signature.getWidth())
			signature = Bitmap.createScaledBitmap(signature, src.getWidth()/3, signature.getHeight()*src.getWidth()/signature.getWidth()/3, false);
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight() + signature.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(dest);
        cs.drawBitmap(src, 0f, 0f, antiAliasPaint);
        cs.drawRect(0, src.getHeight(), src.getWidth(), dest.getHeight(), antiAliasPaint);
        cs.drawBitmap(signature, 0, src.getHeight(), antiAliasPaint);
        return dest;
	}
}

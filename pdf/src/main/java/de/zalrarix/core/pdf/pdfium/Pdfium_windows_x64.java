/*
 * Implements Pdfium for Windows on x86_64 by delegating each method to the static bindings in the
 * win_x64 package. configure writes a library config structure into the caller's arena and passes
 * it to the library initialiser. The other methods forward their handles and numbers and return
 * native results as received. The one exception is FillRect, which narrows its colour argument to
 * int.
 */
package de.zalrarix.core.pdf.pdfium;

import de.zalrarix.core.pdf.pdfium.win_x64.FPDF_LIBRARY_CONFIG;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

public class Pdfium_windows_x64 implements Pdfium {

	@Override
	public void configure(Arena arena) {
		// The structure's memory belongs to the supplied arena and is released when that arena
		// closes.
		MemorySegment m = arena.allocate(FPDF_LIBRARY_CONFIG.layout());
		// Sets version 3, NULL font paths and isolate pointers, and embedder slot 0, so the
		// library starts without extra fonts or an isolate.
		FPDF_LIBRARY_CONFIG.version(m, 3);
		FPDF_LIBRARY_CONFIG.m_pUserFontPaths(m, MemorySegment.NULL);
		FPDF_LIBRARY_CONFIG.m_pIsolate(m, MemorySegment.NULL);
		FPDF_LIBRARY_CONFIG.m_v8EmbedderSlot(m, 0);
		de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_InitLibraryWithConfig(m);
	}

	@Override
	public int FPDF_GetPageCount(MemorySegment document) {
		return de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_GetPageCount(document);
	}

	@Override
	public MemorySegment FPDF_LoadPage(MemorySegment document, int page_index) {
		return de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_LoadPage(document, page_index);
	}

	@Override
	public void FPDF_CloseDocument(MemorySegment document) {
		de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_CloseDocument(document);
	}

	@Override
	public double FPDF_GetPageWidth(MemorySegment page) {
		return de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_GetPageWidth(page);
	}

	@Override
	public double FPDF_GetPageHeight(MemorySegment page) {
		return de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_GetPageHeight(page);
	}

	@Override
	public MemorySegment FPDFBitmap_Create(int width, int height, int alpha) {
		return de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDFBitmap_Create(width, height, alpha);
	}

	@Override
	public int FPDFBitmap_FillRect(MemorySegment bitmap, int left, int top, int width, int height, long color) {
		// This binding takes an int colour, so the long keeps only its low 32 bits. For example,
		// 0xFFFFFFFFL becomes -1, which has the same bit pattern 0xFFFFFFFF, and any bits above 32
		// are dropped.
		return de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDFBitmap_FillRect(bitmap, left, top, width, height, (int) color);
	}

	@Override
	public void FPDF_RenderPageBitmap(MemorySegment bitmap, MemorySegment page, int start_x, int start_y, int size_x,
			int size_y, int rotate, int flags) {
		de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_RenderPageBitmap(bitmap, page, start_x, start_y, size_x, size_y, rotate, flags);
	}

	@Override
	public void FPDF_ClosePage(MemorySegment page) {
		de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_ClosePage(page);
	}

	@Override
	public MemorySegment FPDF_LoadDocument(MemorySegment file_path, MemorySegment password) {
		return de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_LoadDocument(file_path, password);
	}

	@Override
	public MemorySegment FPDF_LoadMemDocument(MemorySegment data_buf, int size, MemorySegment password) {
		return de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_LoadMemDocument(data_buf, size, password);
	}

	@Override
	public void FPDF_DestroyLibrary() {
		// Teardown builds a new invoker from the binding's FPDF_DestroyLibrary member on each call
		// and applies it with no arguments.
		de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDF_DestroyLibrary.makeInvoker().apply();
	}

	@Override
	public void FPDFBitmap_Destroy(MemorySegment bitmap) {
		de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDFBitmap_Destroy(bitmap);
	}

	@Override
	public MemorySegment FPDFBitmap_GetBuffer(MemorySegment bitmap) {
		return de.zalrarix.core.pdf.pdfium.win_x64.Pdfium.FPDFBitmap_GetBuffer(bitmap);
	}

}

/*
 * Declares the native PDF calls the module uses, so callers work against one type while a
 * per-platform class forwards each call to its own generated bindings. Documents, pages and
 * bitmaps pass as MemorySegment handles: configure initialises the library first, documents yield
 * pages, pages render into bitmaps, and handles are closed or destroyed afterwards.
 */
package de.zalrarix.core.pdf.pdfium;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

public interface Pdfium {
	public void configure(Arena arena);
	public int FPDF_GetPageCount(MemorySegment document);
	public MemorySegment FPDF_LoadPage(MemorySegment document, int page_index);
	public void FPDF_CloseDocument(MemorySegment document);
	public double FPDF_GetPageWidth(MemorySegment page);
	public double FPDF_GetPageHeight(MemorySegment page);
	public MemorySegment FPDFBitmap_Create(int width, int height, int alpha);
	/**
	 * The colour is a long here; the Windows class narrows it to int, and the macOS classes pass
	 * it on unchanged.
	 */
	public int FPDFBitmap_FillRect( MemorySegment bitmap, int left, int top, int width, int height, long color);
	public void FPDF_RenderPageBitmap(MemorySegment bitmap, MemorySegment page, int start_x, int start_y, int size_x, int size_y, int rotate, int flags);
	public void FPDF_ClosePage(MemorySegment page);
	public MemorySegment FPDF_LoadDocument(MemorySegment file_path, MemorySegment password);
	public MemorySegment FPDF_LoadMemDocument(MemorySegment data_buf, int size, MemorySegment password);
	public void FPDF_DestroyLibrary();
	public void FPDFBitmap_Destroy(MemorySegment bitmap);
	public MemorySegment FPDFBitmap_GetBuffer(MemorySegment bitmap);


}

package de.zalrarix.example

import de.zalrarix.core.filevault.OkioFileSystemFileVaultFactory
import de.zalrarix.core.pdf.PDFPageRendererConfig
import de.zalrarix.core.pdf.PDFSize
import de.zalrarix.core.pdf.icepdf.PDFPageRendererFactoryICEPdfImpl
import de.zalrarix.core.pdf.pdfbox.PDFPageRendererFactoryPDFBoxImpl
import java.io.File
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking

/**
 * Renders each page of a PDF fitted into 800 x 800 and stores the PNGs in a file vault rooted in
 * the output folder. Arguments: the PDF file, the output folder, the back-end (pdfbox or icepdf).
 */
fun main(args: Array<String>) = runBlocking {
    if (args.size != 3 || args[2] !in setOf("pdfbox", "icepdf")) {
        System.err.println("Usage: <pdf file> <output folder> <pdfbox|icepdf>")
        exitProcess(2)
    }
    val (pdfFile, outputFolder, backend) = args
    val factory = if (backend == "pdfbox") PDFPageRendererFactoryPDFBoxImpl() else PDFPageRendererFactoryICEPdfImpl()
    val renderer = try {
        factory.create(File(pdfFile).readBytes(), PDFPageRendererConfig())
    } catch (e: IllegalArgumentException) {
        System.err.println(e.message)
        exitProcess(1)
    }
    val vault = OkioFileSystemFileVaultFactory({ File(outputFolder).absolutePath }).createFileVault("pages")

    println("Pages: ${renderer.numberOfPages}")
    for (page in 0 until renderer.numberOfPages) {
        val size = renderer.intrinsicPageSize(page)!!
        println("Page ${page + 1}: ${size.width} x ${size.height} pt")
        val image = renderer.renderToImage(page, PDFSize(800.0, 800.0))!!
        vault.storeBytes("page-${page + 1}.png", image.asEncodedImageBytes())
    }
    renderer.dispose()
    println("Vault: ${vault.allFiles().sorted()}")
}

import java.io.File;
import java.io.FileInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * This class converts documents from different file types into a large string.
 * This class uses the Open Source libraries Apache POI and PDFBox.
 */
public class BinaryFileToText {	
	/**
	 * Extracts the text content of a docx file into a large text string.
	 * Contains only ASCII printable character (32 to 126).
	 * 
	 * @param pPath path to file
	 * @return String text
	 */
	public static String docxToText( String pPath) {
		// Stays empty if opening or parsing throws, because the exception is ignored.
		String res = "";
		try (FileInputStream in = new FileInputStream(pPath); XWPFDocument doc = new XWPFDocument(in)) {
    		XWPFWordExtractor extract= new XWPFWordExtractor(doc);    		
    		res=extract.getText();
    	}
		catch (Exception ex) {}				
		// This runs even when extraction failed, so an unreadable file yields "" instead of an
		// exception. Only characters 0x20..0x7E survive, which also drops tabs and line breaks, so
		// "end\nstart" becomes "endstart".
		res=res.replaceAll("[^\\x20-\\x7E]", "");
        return res;
    }
	
/**
 * Extracts the text content of a doc file into a large text string.
 * Contains only ASCII printable character (32 to 126).
 * 
 * @param pPath path to the file
 * @return String text
 */
	public static String docToText( String pPath) {
		// Stays empty if opening or parsing throws, because the exception is ignored.
		String res = "";
		try (FileInputStream in = new FileInputStream(pPath); HWPFDocument doc = new HWPFDocument(in)) {
		WordExtractor extractor = new WordExtractor(doc);		
		res=extractor.getText();		
		}
		catch(Exception  ex){
		}					
		res=res.replaceAll("[^\\x20-\\x7E]", "");
		return res;
	}

/**
 * Extracts the text content of a PDF file into a large string.
 * Contains only ASCII printable character (32 to 126).
 * 
 * @param pPath path to the file
 * @return String text
 */
	public static String pdfToText( String pPath) {
        String res = "";
        // try-with-resources closes the PDF document on every path, including failures.
        try (PDDocument document = PDDocument.load(new File(pPath))) {
            // Encrypted PDFs are skipped and give an empty string.
            if (!document.isEncrypted()) {            	
            	PDFTextStripper tStripper = new PDFTextStripper();
            	res = tStripper.getText(document);
            }            													
        } 
        catch(Exception ex) {          
        }
        res=res.replaceAll("[^\\x20-\\x7E]", "");
        return res;
    }
}

// The README's example, run as an app would run it: under Robolectric, against a stand-in hub started from
// the README on 127.0.0.1:9100 with the printer (10) and the scanner (40) attached. Run by
// mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.MPosControllerPrinter;
import com.bixolon.mpos.MPosControllerScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {

	/** Runs the main looper as an app's does, for a while. */
	private static void runLooper(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();

		// the scanner: print what it reads (type "40 hello" at the hub)
		MPosControllerScanner scanner = new MPosControllerScanner();
		scanner.addStatusUpdateListener(e -> System.out.println("scanner status " + e.getStatus()));
		scanner.addDataListener(e -> System.out.println("scanner read: " + new String(e.getData())));
		scanner.selectInterface(1, "127.0.0.1:9100");
		System.out.println("scanner open: " + scanner.openService(context) + "; type 40 <text> at the hub in the next 15 s");
		runLooper(15000);

		// the printer: a short receipt with a barcode
		MPosControllerPrinter printer = new MPosControllerPrinter();
		printer.selectInterface(1, "127.0.0.1:9100");
		System.out.println("printer open: " + printer.openService(context));
		runLooper(500);
		printer.setCharacterset(BixolonConst.MPOS_CODEPAGE_CP437);
		printer.setTextEncoding(BixolonConst.MPOS_CODEPAGE_CP437);
		printer.printText("\u001b|cA\u001b|bCCAFE 42\u001b|N\nLatte            3.50\nCroissant        2.20\n\u001b|bCTotal            5.70\u001b|N\n", null);
		printer.print1dBarcode("4006381333931", BixolonConst.MPOS_BARCODE_EAN13, 2, 60, BixolonConst.MPOS_ALIGNMENT_CENTER, 2);
		printer.cutPaper(65);
		System.out.println("printer status: " + printer.checkPrinterStatus());
		runLooper(500);

		printer.closeService(0);
		scanner.closeService(0);
		runLooper(500);
	}
}

/*
 * Robolectric tests that work MainActivity only through its buttons, list rows, menu, dialogs and
 * permission callbacks. They check the results in the "volumeValue1" preferences, the list
 * adapter, started intents, toasts and a written spreadsheet. The scan helper clicks the scan
 * button and returns a result as the capture screen would, so most tests build their history
 * through it. A test that starts two activities shows they share the stored history.
 */
package com.daltatro.barcodereader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drives each job of the main screen through MainActivity's own buttons, rows, menu and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test application is the context whose preferences MainActivity writes, so prefs() sees
     * what the activity stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("volumeValue1", Activity.MODE_PRIVATE);
    }

    private static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Presses the scan button and answers the capture screen's request with the given code. */
    static Intent scan(MainActivity activity, String content, String format) {
        // The click has to come first: it starts the capture request that
        // getNextStartedActivityForResult takes, and with nothing pending request is null and the
        // next line throws.
        activity.findViewById(R.id.onoffbutton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A null content models a cancelled scan, with RESULT_CANCELED and no data; otherwise the
        // code and its format travel as SCAN_RESULT and SCAN_RESULT_FORMAT.
        Intent answer = content == null ? null
                : new Intent().putExtra("SCAN_RESULT", content).putExtra("SCAN_RESULT_FORMAT", format);
        shadowOf(activity).receiveResult(request.intent, content == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        // Returns the capture request so callers can check the extras the scan button put on it.
        return request.intent;
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.theList);
    }

    private static String counter(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.CounterText)).getText().toString();
    }

    /**
     * Throws ClassCastException unless the view's background is a plain ColorDrawable.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles the looper so the work started by the dialog click ends before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainScreenOpensWithTitleButtonsPageColourAndBanner() {
        // Turns colour on with a distinctive value before launch, so a page of that colour can
        // only come from the stored preferences.
        prefs().edit().putInt("colorCheck", 1).putInt("pageColor", 0xFF123456).apply();
        MainActivity activity = start().get();
        assertEquals("Barcode Reader", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Scan", ((Button) activity.findViewById(R.id.onoffbutton)).getText().toString());
        assertEquals("Gallery", ((Button) activity.findViewById(R.id.gallerybutton)).getText().toString());
        assertEquals("Clear", ((Button) activity.findViewById(R.id.CLearButton)).getText().toString());
        assertEquals("Export", ((Button) activity.findViewById(R.id.ExportBtn)).getText().toString());
        LinearLayout page = activity.findViewById(R.id.test);
        assertEquals(0xFF123456, background(page));
        // The banner is expected as the page layout's last child.
        assertTrue(page.getChildAt(page.getChildCount() - 1) instanceof AdView);
        // Launch is expected to ask for a permission with request code 1, the code the camera
        // grant test answers.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void historySurvivesARestartStripedAndCounted() {
        // The second activity shares the same preferences, so it rebuilds its list from what the
        // first stored.
        MainActivity first = start().get();
        scan(first, "4006381333931", "EAN_13");
        scan(first, "hello", "QR_CODE");
        MainActivity second = start().get();
        ListView rows = list(second);
        assertEquals(2, rows.getAdapter().getCount());
        // Rows keep scan order and each row's text starts with the code and a newline.
        assertTrue(rows.getAdapter().getItem(1).toString().startsWith("hello\n"));
        assertEquals("2 items", counter(second));
        // Row 0 is drawn white and row 1 in myGray, so the list is striped.
        assertEquals(0xFFFFFFFF, background(rows.getAdapter().getView(0, null, rows)));
        assertEquals(ContextCompat.getColor(app, R.color.myGray), background(rows.getAdapter().getView(1, null, rows)));
    }

    @Test
    public void grantedCameraStoresPageColourAndStartsAScan() {
        MainActivity activity = start().get();
        // The shadow grant comes first so that permission checks agree with the granted result
        // passed to the callback below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        int colour = ContextCompat.getColor(app, R.color.myBackGround);
        // The grant is expected to switch colorCheck on, store myBackGround as pageColor, paint
        // the page with it and then start the capture screen.
        assertEquals(1, prefs().getInt("colorCheck", 0));
        assertEquals(colour, prefs().getInt("pageColor", 0));
        assertEquals(colour, background(activity.findViewById(R.id.test)));
        assertEquals(TorchOnCaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void cameraScanOpensTheTorchScreenAndAddsTheRow() {
        MainActivity activity = start().get();
        Intent request = scan(activity, "4006381333931", "EAN_13");
        assertEquals(TorchOnCaptureActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("Scan a barcode or a QR code", request.getStringExtra("PROMPT_MESSAGE"));
        // The scan request is expected to ask for camera 0, a beep, no orientation lock and
        // CAMERA_FLASH_ON true.
        assertEquals(0, request.getIntExtra("SCAN_CAMERA_ID", -1));
        assertTrue(request.getBooleanExtra("BEEP_ENABLED", false));
        assertFalse(request.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true));
        assertTrue(request.getBooleanExtra("CAMERA_FLASH_ON", false));
        // Builds the capture screen from that same request, so it reads CAMERA_FLASH_ON from it.
        TorchOnCaptureActivity capture = Robolectric.buildActivity(TorchOnCaptureActivity.class, request).setup().get();
        BarcodeView camera = ((DecoratedBarcodeView) capture.findViewById(
                com.google.zxing.client.android.R.id.zxing_barcode_scanner)).getBarcodeView();
        // The torch state is read from the barcode view's private torchOn field.
        assertTrue((Boolean) ReflectionHelpers.getField(camera, "torchOn"));

        String row = list(activity).getAdapter().getItem(0).toString();
        // A row holds three lines: the code; a two-, two- and four-digit date, a 12-hour time with
        // AM or PM and the origin label; then the format.
        assertTrue(row, row.matches("4006381333931\n\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M / Germany\nEAN_13"));
        assertEquals("1 items", counter(activity));
        // A default scan vibrates for 200 ms, the last duration the shadow Vibrator records.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds(), 0);
        // The doubled backslashes match a stored backslash before each quote around the code.
        assertTrue(prefs().getString("volumeValue3", "").contains("\\\"4006381333931\\\",EAN_13,"));
        assertTrue(prefs().getString("volumeValue5", "").contains("EAN_13"));

        // A cancelled scan must leave the list at one row.
        scan(activity, null, null);
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    /** A picked image is decoded for real; a cancelled pick, a file that is no image and a blank image add nothing. */
    @Test
    public void galleryImageIsDecodedAndAdded() throws Exception {
        MainActivity activity = start().get();
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/x", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Draws the QR code's dark modules black and the rest white, then writes it as PNG
                // bytes.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream qr = new ByteArrayOutputStream();
        ImageIO.write(image, "png", qr);
        ByteArrayOutputStream blank = new ByteArrayOutputStream();
        // A fresh BufferedImage has every pixel zero, so this PNG is all black and holds no code.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", blank);
        // Three picks follow a cancel, in this order: bytes that are no image, the blank image and
        // the QR code; only the last should add a row.
        byte[][] files = {"no image".getBytes(), blank.toByteArray(), qr.toByteArray()};

        activity.findViewById(R.id.gallerybutton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(111, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < files.length; i++) {
            Uri uri = Uri.parse("content://media/external/images/media/" + i);
            // Each file gets its own content URI, registered with the shadow resolver, so the
            // activity reading that URI gets these bytes.
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(files[i]));
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        }
        assertEquals(1, list(activity).getAdapter().getCount());
        assertTrue(list(activity).getAdapter().getItem(0).toString().endsWith("\nQR_CODE"));
        assertTrue(prefs().getString("volumeValue4", "").contains("https://example.org/x"));
    }

    @Test
    public void tappingAQrRowOpensItsLastLinkAndOtherRowsNothing() {
        MainActivity activity = start().get();
        scan(activity, "see a.com or https://b.org/x", "QR_CODE");
        scan(activity, "https://c.org", "CODE_128");
        scan(activity, "no link here", "QR_CODE");
        scan(activity, "see www.d.com", "QR_CODE");
        scan(activity, "HTTP://E.COM/A", "QR_CODE");
        // Drops the capture intents left by the scans so the next started activity is the one a
        // tap opens.
        shadowOf(activity).clearNextStartedActivities();
        ListView rows = list(activity);
        rows.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://b.org/x", opened.getDataString());
        rows.performItemClick(null, 1, 1);
        rows.performItemClick(null, 2, 2);
        // Row 1 is a CODE_128 and row 2 has no link, so neither tap starts anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
        rows.performItemClick(null, 3, 3);
        assertEquals("http://www.d.com", shadowOf(activity).getNextStartedActivity().getDataString());
        rows.performItemClick(null, 4, 4);
        assertEquals("http://E.COM/A", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void longPressAsksThenYesDeletesEverywhereAndNoKeeps() {
        MainActivity activity = start().get();
        scan(activity, "first", "QR_CODE");
        scan(activity, "second", "EAN_8");
        ListView rows = list(activity);
        // Calls the long-click listener straight away with the row view from the adapter, as a
        // long press on row 0 would.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows.getAdapter().getCount());
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(0).toString().startsWith("second\n"));
        assertEquals("1 items", counter(activity));
        // The deleted code must be gone from all four stored lists, volumeValue2 to volumeValue5,
        // not only from the screen.
        for (String key : new String[]{"volumeValue2", "volumeValue3", "volumeValue4", "volumeValue5"}) {
            assertFalse(key, prefs().getString(key, "").contains("first"));
        }
        assertEquals("[\"EAN_8\"]", prefs().getString("volumeValue5", ""));
    }

    @Test
    public void clearAsksOnlyWithRowsAndYesEmptiesAll() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.CLearButton).performClick();
        // With no rows, Clear shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        scan(activity, "first", "QR_CODE");
        activity.findViewById(R.id.CLearButton).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // After yes the list has no adapter at all, and the stored lists become empty strings.
        assertNull(list(activity).getAdapter());
        assertEquals("0 items", counter(activity));
        assertEquals("", prefs().getString("volumeValue2", null));
        assertEquals("", prefs().getString("volumeValue5", null));
    }

    @Test
    public void exportWritesTheSpreadsheetOnTheGrantAndNothingWhenEmpty() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "BarCode - QRCode Reader");
        MainActivity activity = start().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ExportBtn).performClick();
        // With the permission granted but no rows, Export writes nothing, so the folder is not
        // even made.
        assertFalse(folder.exists());
        // Denying again makes the next Export ask with request code 2, and the file is written
        // only from the grant callback.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The comma in "a,b" checks that a code with a comma stays one cell.
        scan(activity, "a,b", "QR_CODE");
        scan(activity, "4006381333931", "EAN_13");
        activity.findViewById(R.id.ExportBtn).performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        File[] written = folder.listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].getName().matches("Items-\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d [AP]M\\.xls"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(written[0].getName()));
        // jxl reads the .xls back; getCell takes the column first, and row 0 is the header.
        Sheet sheet = Workbook.getWorkbook(written[0]).getSheet(0);
        String[] headers = {"No", "Code", "Type", "Date", "Time", "Country of origin"};
        for (int c = 0; c < headers.length; c++) {
            assertEquals(headers[c], sheet.getCell(c, 0).getContents());
        }
        assertEquals("1", sheet.getCell(0, 1).getContents());
        assertEquals("a,b", sheet.getCell(1, 1).getContents());
        assertEquals("QR_CODE", sheet.getCell(2, 1).getContents());
        // A code with no origin gives "-" in the last column, while the EAN gives its label with
        // the leading " / ".
        assertEquals("-", sheet.getCell(5, 1).getContents());
        assertEquals("2", sheet.getCell(0, 2).getContents());
        assertEquals(" / Germany", sheet.getCell(5, 2).getContents());
    }

    @Test
    public void menuSharesRatesSearchesAndOpensSettings() {
        MainActivity activity = start().get();
        // clickMenuItem runs the activity's menu handling for the id; share is expected to wrap a
        // text intent in a chooser.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.recoomendation)));
        assertTrue(text.contains("https://play.google.com/store/apps/details?id="));
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details"));
        shadowOf(activity).clickMenuItem(R.id.moreApps);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        shadowOf(activity).clickMenuItem(R.id.preferences);
        assertEquals(settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The origin label falls back from three leading digits to two to one, as both scan paths use it. */
    @Test
    public void originLabelFallsBackFromThreeToTwoToOneCharacters() {
        MainActivity activity = start().get();
        String[][] cases = {{"9780201379624", " / Bookland (ISBN)"}, {"4006381333931", " / Germany"},
                {"0123456789012", " / USA / Canada"}, {"http://x.org", ""}, {"8012345678901", " / Italy"}};
        for (int i = 0; i < cases.length; i++) {
            scan(activity, cases[i][0], "EAN_13");
            String row = list(activity).getAdapter().getItem(i).toString();
            // The origin label ends the second line, and the "M" of AM or PM anchors it to the
            // time.
            assertTrue(row, row.split("\n")[1].endsWith("M" + cases[i][1]));
        }
    }

    @Test
    public void toCsvAndExtractLinks() {
        // toCSV trims each field and joins the fields with commas, so an empty array gives "";
        // extractLinks returns the link-like words in order, or an empty array.
        assertEquals("1,a,b", MainActivity.toCSV(new String[]{"1", " a ", "b"}));
        assertEquals("", MainActivity.toCSV(new String[0]));
        assertArrayEquals(new String[]{"a.com", "b.org"}, MainActivity.extractLinks("see a.com or b.org"));
        assertEquals(0, MainActivity.extractLinks("no link").length);
    }
}

/*
 * Runs a barcode and QR code scanner screen that keeps a history of scans, shows it as a striped
 * list and exports it to a spreadsheet. Codes arrive either from a camera scan launched through
 * the ZXing IntentIntegrator or from a gallery image decoded here with MultiFormatReader. Both
 * paths end in onActivityResult, which appends one entry to four parallel lists and writes all
 * four to the "volumeValue1" preferences as JSON. onCreate reads those lists back, so the history
 * survives restarts, and the click, long-click and clear handlers edit the same lists and rewrite
 * the same keys. getCountryCode turns a code's leading characters into an origin label,
 * extractLinks pulls URLs out of QR text, and pickTargetFile writes the stored rows to an .xls
 * file with jxl.
 */
package com.daltatro.barcodereader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Holds the scan history as four lists kept in step by index: Listvalues for display,
 * ListvaluesToStore for export, ListvaluesToOpen for raw contents and ListvaluesType for format
 * names. Every add, remove and clear touches all four at the same position, and the item click
 * handler depends on that to look up the row the user tapped.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Value written under the LastNo preference whenever the history is saved; the clear-all path
     * writes 0 there directly instead.
     */
    int ScanResultId =0;
    /**
     * Filled from the volumeValue preference in onCreate and read by the clear button's check
     * before the confirmation dialog opens.
     */
    String NewScanResultSentence ="";
    /**
     * Ad unit id handed to the banner AdView that onCreate builds and adds to the page.
     */
    private static final String AD_UNIT_ID_Banner = "YOUR_BANNER_AD_UNIT_ID";
    ListView theList;
    Set<String> set;
    static Uri selectedFile;
    String[] Listarray;
    private AdView adView;
    /**
     * Export rows, one per scan: the quoted content with its commas swapped for a marker, then
     * format, date, time and origin, joined by commas. Being public and static, it is reachable
     * without an instance, and each onCreate replaces it with a new list.
     */
    public static List<String> ListvaluesToStore;
    /**
     * Display text per row, three lines of content, date and time with an optional origin, and
     * format; the adapters are built over this list, and its stored JSON decides whether onCreate
     * restores any history.
     */
    List<String> Listvalues;
    /**
     * Raw decoded content per row; the item click handler searches it for a link to open.
     */
    List<String> ListvaluesToOpen;
    /**
     * Format name per row such as "QR_CODE" or "EAN_13"; only rows whose entry equals "QR_CODE"
     * react to a tap.
     */
    List<String> ListvaluesType;
    /**
     * Current list adapter. A new one is built after every scan, and it stays null when onCreate
     * finds no stored history, so the long-click handler reads this field at the moment of the
     * press to get the latest one.
     */
    ArrayAdapter<String> adapter;
    /**
     * Vibrate flag from the vibrateOn preference; 1 means vibrate after a camera scan. Default 1,
     * reread in onResume.
     */
    int vibrateOn;
    /**
     * Beep flag from the soundOn preference; 1 turns on the scanner's beep. Default 1, reread in
     * onResume.
     */
    int soundOn;
    /**
     * Sent as the "key" extra when the settings screen is opened.
     */
    String value;
    /**
     * Full-screen ad, first loaded in onCreate and reloaded and shown when the preferences menu
     * item is chosen.
     */
    InterstitialAd mInterstitialAd;
    Camera mCamera;
    /**
     * Loaded from the LastNo preference in onCreate.
     */
    int lastNo;
    /**
     * Root container: its background follows the colorCheck and pageColor preferences, and the
     * banner ad is appended to it.
     */
    LinearLayout layout;
    Button onOff;
    Button scanGallery;
    Button CLearButton;
    Button ExportBtn;
    Toolbar toolbar;
    TextView CounterText;
    /**
     * Date of the latest scan in dd-MM-yyyy form, shared by the display row and the export row of
     * that scan.
     */
    String currentDate;
    /**
     * Time of the latest scan in 12-hour hh:mm a form, for example "09:15 AM".
     */
    String time1;

    /**
     * Handles the two request codes this class uses: 1 for the camera, asked in onCreate, and 2
     * for storage, asked by the export button. The callback arrives after onCreate has finished,
     * so layout and onOff are already bound when it runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A first camera grant also switches on the custom page colour, storing
                    // colorCheck 1 and the myBackGround colour, the same keys onCreate and
                    // onResume read.
                    SharedPreferences pref1 = getSharedPreferences("volumeValue1", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = pref1.edit();
                    editor1.putInt("colorCheck", 1);
                    editor1.putInt("pageColor", ContextCompat.getColor(this, R.color.myBackGround));

                    editor1.apply();
                    // Reads the colour back from the same file; apply updates the in-memory
                    // preferences at once, so this returns the value just written even before it
                    // reaches disk.
                    SharedPreferences pref2 = getSharedPreferences("volumeValue1", MODE_PRIVATE);

                    int pageCol = pref2.getInt("pageColor", 0);

                    layout.setBackgroundColor(pageCol);
                    // Starts a scan straight away, as if the scan button had been pressed, so
                    // granting the permission leads directly to the camera.
                    onOff.performClick();
                } else {
                    // Without the camera the screen closes and System.exit(0) ends the whole
                    // process, not only this activity.
                    finish();
                    System.exit(0);
                }
                break;
            }
            // Storage was asked for by the export button; on a grant the export runs only when
            // stored history is non-empty, the same test the button uses when the permission is
            // already held.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences prefsProfile2 = getSharedPreferences("volumeValue1", MODE_PRIVATE);
                    String jsonProfile2 = prefsProfile2.getString("volumeValue2", null);
                    if (jsonProfile2 != null && !jsonProfile2.isEmpty()) {
                        pickTargetFile();
                    }
                }
                break;
            }
        }
    }

    /**
     * Order matters here: the permission request and window flags come first, requestWindowFeature
     * precedes setContentView, then views are bound, stored history is restored, preferences
     * applied, ads built and button listeners attached.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the camera permission is missing, a request with code 1 is started and onCreate
        // keeps going, building the screen while the system dialog is shown; the answer is handled
        // in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Camera permission is not in granted permissions list, request it.
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.CAMERA;
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky mode hides the navigation bar; a swipe from the edge shows it for a
            // moment and it hides again by itself.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Hide navigation bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // requestWindowFeature has to run before setContentView, otherwise the framework throws;
        // the full-screen flag then hides the status bar as well.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        toolbar =  findViewById(R.id.toolbar);

        TextView textview = toolbar.findViewById(R.id.toolbar_title);
        textview.setText( R.string.apptitle );
        layout = findViewById(R.id.test);

        theList = findViewById(R.id.theList);
        CounterText = findViewById(R.id.CounterText);

        // Empty lists are created first so the screen works with no saved history; the stored JSON
        // below replaces them only when volumeValue2 holds something.
        ListvaluesToStore = new ArrayList<>();
        Listvalues = new ArrayList<>();
        ListvaluesToOpen = new ArrayList<>();
        ListvaluesType = new ArrayList<>();
        set = new LinkedHashSet<>();
        SharedPreferences prefsProfile = getSharedPreferences("volumeValue1", MODE_PRIVATE);
        String DirName = prefsProfile.getString("volumeValue", "");
        try {
            Gson gsonProfile = new Gson();
            String jsonProfile = prefsProfile.getString("volumeValue2", null);
            String jsonProfile2 = prefsProfile.getString("volumeValue3", null);

            String jsonProfile4 = prefsProfile.getString("volumeValue4", null);
            String jsonProfile5 = prefsProfile.getString("volumeValue5", null);

            // The anonymous TypeToken subclass keeps ArrayList<String> as a runtime Type, which
            // Gson needs to rebuild each list from its JSON array.
            Type typeProfile = new TypeToken<ArrayList<String>>() {
            }.getType();
            // Loading is gated on the display list alone; the other three keys are read on the
            // rule that all four are always written together by the save paths.
            if (jsonProfile != null && !jsonProfile.isEmpty()) {
                Listvalues = gsonProfile.fromJson(jsonProfile, typeProfile);
                ListvaluesToStore= gsonProfile.fromJson(jsonProfile2, typeProfile);
                ListvaluesToOpen= gsonProfile.fromJson(jsonProfile4, typeProfile);
                ListvaluesType= gsonProfile.fromJson(jsonProfile5, typeProfile);
                // With three stored entries the counter shows "3 " followed by the items string.
                CounterText.setText(Listvalues.size()+" "+getString(R.string.items));

                // Rows are striped by position: even rows white and odd rows myGray, so row 0 is
                // white, row 1 gray and row 2 white. The background is set on every getView call
                // because recycled views keep their old colour.
                adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, Listvalues) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        if (position % 2 == 0) {
                            view.setBackgroundColor(Color.WHITE);
                        } else {
                            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.myGray));
                        }
                        return view;
                    }
                };

            }
            // When nothing was restored, adapter is still null at this point and the list starts
            // empty.
            theList.setAdapter(adapter);

            // A long press grays the row and asks whether to delete it; returning true consumes
            // the event so a normal click is not also delivered. adapter is read at press time, so
            // the one built by the latest scan is passed on.
            theList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int pos, long id) {
                    showDeleteAlertToDeleteItem(pos,adapter);
                    view.setBackgroundColor(Color.GRAY);
                    return true;
                }
            });
            theList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only QR entries can open a link. The position indexes ListvaluesType and
                    // ListvaluesToOpen directly, which matches the tapped row only because all
                    // four lists stay aligned.
                    if (ListvaluesType.get(position).equals("QR_CODE")) {
                        String value=ListvaluesToOpen.get(position);
                        String [] result=extractLinks(value);
                        // For content "see a.com or b.org" the loop ends with "b.org", which is
                        // what gets opened; content with no URL leaves URLvalue empty and the tap
                        // does nothing.
                        String URLvalue="";
                        // the last link found in the content is opened
                        for (String s : result) {
                            URLvalue=s ;
                        }
                        if (!(URLvalue).equals("")) {
                            // A link found without a scheme, such as "a.com", opens as http.
                            if (!URLvalue.matches("(?i)(https?|rtsp)://.*")) {
                                URLvalue = "http://" + URLvalue;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLvalue).normalizeScheme());
                            startActivity(browserIntent);
                        }
                    }
                }
            });
        } catch (NullPointerException e) {

        }
        SharedPreferences pref = getSharedPreferences("volumeValue1", MODE_PRIVATE);

        // soundOn and vibrateOn default to 1, so beep and vibration are on until some other value
        // is stored under those keys.
        lastNo = pref.getInt("LastNo", 0);
        soundOn=pref.getInt("soundOn",1);
        vibrateOn=pref.getInt("vibrateOn",1);
        int colorCheck = pref.getInt("colorCheck", 0);
        int pageCol = pref.getInt("pageColor", 0);
        // Only colorCheck 1 uses the stored pageColor; any other value, including the default 0,
        // gives a white page.
        if (colorCheck ==1) {
            layout.setBackgroundColor(pageCol);
        }else{
            layout.setBackgroundColor(Color.WHITE);
        }
        // Keeps the volumeValue preference for the clear button's check.
        NewScanResultSentence=DirName;
        onOff = findViewById(R.id.onoffbutton);
        scanGallery = findViewById(R.id.gallerybutton);
        // Making the toolbar the support action bar is what lets onCreateOptionsMenu place its
        // menu there.
        toolbar =  findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(R.string.apptitle);
            setSupportActionBar(toolbar);
        CLearButton = findViewById(R.id.CLearButton);
        ExportBtn  =findViewById(R.id.ExportBtn);
        // The full-screen ad is created and its first load is started here; it is shown only from
        // the preferences menu item.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);


        // The banner is built in code rather than in the layout, with the smart banner size and a
        // black background, and it is appended as the last child of layout.
        adView = new AdView(this);

        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdUnitId(AD_UNIT_ID_Banner);

        RelativeLayout.LayoutParams adParams =

                new RelativeLayout.LayoutParams(

                        RelativeLayout.LayoutParams.MATCH_PARENT,

                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adView.setLayoutParams(adParams);

        adView.setBackgroundColor(Color.BLACK);

        layout.addView(adView);

        // The height is set after addView, once the view has layout params, to the pixel height a
        // smart banner takes on this device.
        adView.getLayoutParams().height = AdSize.SMART_BANNER.getHeightInPixels(this);


        AdRequest adRequest2 = new AdRequest.Builder().build();

        adView.loadAd(adRequest2);



        // Configures and launches the ZXing scan screen; the answer comes back through
        // onActivityResult, where IntentIntegrator.parseActivityResult recognises it.
        onOff.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("QueryPermissionsNeeded")
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                integrator.setPrompt(getString(R.string.scanAcode));
                integrator.setCameraId(0);
              // The beep follows soundOn, which onResume reloads, so a change made on the settings
              // screen applies to the next scan without a restart.
              if(soundOn==1){
                  integrator.setBeepEnabled(true);
              }else{
                  integrator.setBeepEnabled(false);
              }
                // Extra passed to the capture activity; setBarcodeImageEnabled asks the scanner to
                // return an image of the code along with its text.
                integrator.addExtra("CAMERA_FLASH_ON", true);
                integrator.setBarcodeImageEnabled(true);
                // The scan runs in TorchOnCaptureActivity instead of the library's default capture
                // screen, and the orientation follows the device.
                integrator.setCaptureActivity(TorchOnCaptureActivity.class);
                integrator.setOrientationLocked(false);
                integrator.initiateScan();
            }
        });




        // Asks for one image from the shared media store; request code 111 routes the answer to
        // the decoding branch of onActivityResult.
        scanGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickPhoto, 111);
            }
        });
        // Opens the clear-all confirmation; showDeleteAlertToClearHistory itself shows nothing
        // while the list is empty.
        CLearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NewScanResultSentence!=null || !NewScanResultSentence.isEmpty() || DirName.isEmpty() || DirName != null) {
                    showDeleteAlertToClearHistory();
                }

            }
        });
        // Export needs write access to external storage. Without it a request with code 2 is made
        // and the export resumes in onRequestPermissionsResult; with it the export runs at once.
        ExportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Storage permission is not in granted permissions list, request it.
                    String[] permissions = new String[1];
                    permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 2);
                }else {
                    SharedPreferences prefsProfile = getSharedPreferences("volumeValue1", MODE_PRIVATE);
                    String jsonProfile = prefsProfile.getString("volumeValue2", null);
                    // No file is written from here when no history is stored, so an empty history
                    // never produces a workbook.
                    if (jsonProfile != null && !jsonProfile.isEmpty()) {
                        pickTargetFile();
                    }
                }
            }
        });
    }
    /**
     * Puts the settings drawable on the toolbar's overflow button before inflating the menu, so
     * the extra items appear behind that icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater=getMenuInflater();
        Drawable overflowIcon = ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_baseline_settings_24);
        toolbar.setOverflowIcon(overflowIcon);
        menuInflater.inflate(R.menu.menu_main,menu);
        return true;
    }

    /**
     * Each handled item returns true to mark the selection as consumed; unknown ids go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // Sends plain text made of a recommendation line and the store link through a
                // chooser; any exception from starting it, such as no app handling the intent, is
                // swallowed.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String text = "\n" +getString(R.string.recoomendation)+ "\n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text +
                            "https://play.google.com/store/apps/details?id=com.example.barcodereader \n\n");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.chooseshare)));
                } catch(Exception e) {
                }
                return true;
            case R.id.rate:
                // Opens the app's store page in whatever app handles the URL; failures are ignored
                // the same way.
                try {
                    String url = "https://play.google.com/store/apps/details?id=com.example.barcodereader";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                }
                return true;
            case R.id.moreApps:
                // Opens a store search for the publisher's other apps through a market: URI, which
                // is handled by a store app; without one the item does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\""));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            case R.id.preferences:
                // Opens the settings screen, then starts a fresh ad load and calls show on the
                // full-screen ad, which appears above the newly opened settings screen.
                Intent intent1 = new Intent(MainActivity.this, settings.class);
                intent1.putExtra("key", value);
                startActivity(intent1);
                AdRequest adRequest4 = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest4);
                mInterstitialAd.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // method overriding for Read result
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        if (requestCode == 111) {

            // A cancelled pick returns no data; the method returns early and the history stays
            // unchanged.
            if (intent == null || intent.getData() == null) {
                Log.e("TAG", "The uri is null, probably the user cancelled the image selection process using the back button.");
                return;
            }
            Uri uri = intent.getData();

            try {
                // openInputStream can throw FileNotFoundException, caught at the end of this
                // branch; decodeStream returns null when the data is not an image it can read.
                Bitmap bMap;
                try (InputStream stream = getContentResolver().openInputStream(uri)) {
                    bMap = BitmapFactory.decodeStream(stream);
                }
                if (bMap == null) {
                    Log.e("TAG", "uri is not a bitmap," + uri.toString());
                    return;
                }
                // Copies the ARGB pixels with a stride of width so the bitmap can be recycled
                // before decoding; a 1000 x 800 image needs 800 000 ints.
                int width = bMap.getWidth(), height = bMap.getHeight();
                int[] pixels = new int[width * height];
                bMap.getPixels(pixels, 0, width, 0, 0, width, height);
                bMap.recycle();
                bMap = null;

                // RGBLuminanceSource converts the pixels to grey levels and HybridBinarizer turns
                // them into black and white for the reader. MultiFormatReader tries every format
                // it supports and throws NotFoundException when none is found, which is only
                // logged.
                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));
                MultiFormatReader reader = new MultiFormatReader();
                String origin="";
                try {
                    Result result = reader.decode(bb);

                    // Takes up to three leading characters; shorter content gives a shorter
                    // prefix, so content "7" is looked up as "7" at every step and ends with no
                    // origin.
                    String first3 = result.getText().substring(0, Math.min(3, result.getText().length()));
                    // try the 3-digit prefix first, then the 2- and 1-digit prefixes
                    String ccode=getCountryCode(first3);
                    // Falls back from three characters to two to one. For 4006381333931, "400" is
                    // not listed, so "40" is tried and gives " / Germany"; for 9780201379624,
                    // "978" matches at once and gives " / Bookland (ISBN)".
                    if (ccode.equals("NONE")) {
                       String first2 = result.getText().substring(0, Math.min(2, result.getText().length()));
                       ccode=getCountryCode(first2);
                       if (ccode.equals("NONE")) {
                           String first1 = result.getText().substring(0, Math.min(1, result.getText().length()));
                           ccode=getCountryCode(first1);
                           if(ccode.equals("NONE")){
                               origin="";
                           }else {
                               origin= " / "+getCountryCode(first1);
                           }
                       } else {
                           origin= " / "+getCountryCode(first2);
                       }
                    } else {
                       origin= " / "+getCountryCode(first3);
                    }
                    // Locale.US keeps the digits and the AM/PM marker in English whatever the
                    // device language; "hh" is a 12-hour clock, so the marker separates morning
                    // from evening.
                    SimpleDateFormat simpleDate2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    currentDate = simpleDate2.format(new Date());
                    Date date1 = new Date();
                    SimpleDateFormat simpleDate3 = new SimpleDateFormat("hh:mm a", Locale.US);
                    time1 = simpleDate3.format(date1);

                    // Display row example: "4006381333931\n<date> 09:15 AM / Germany\nEAN_13".
                    // With no origin the time is followed directly by the line break.
                    Listvalues.add(result.getText()+"\n"+currentDate+" "+time1+ origin+"\n"+result.getBarcodeFormat());
                    ListvaluesToOpen.add(result.getText());
                    // String.valueOf on the BarcodeFormat gives the enum name, the same text
                    // getFormatName returns on the camera path, so the "QR_CODE" check works for
                    // both sources.
                    ListvaluesType.add(String.valueOf(result.getBarcodeFormat()));
                    // An empty origin becomes "-" for the export row only; the display row above
                    // has already been built without a suffix.
                    if(origin==null || origin.isEmpty()){
                        origin="-";
                    }
                    // The content's commas are swapped for a marker before it is quoted, so the
                    // later split on commas gives exactly five fields. Content "a,b" from a QR
                    // code is stored as the quoted content with the marker, then
                    // ",QR_CODE,<date>,09:15 AM,-".
                    ListvaluesToStore.add("\""+result.getText().replace(",","lkjasdlfkjdfs%&*h")+"\""+","+result.getBarcodeFormat()+","+currentDate+","+time1+","+origin);
                    CounterText.setText(Listvalues.size()+" "+getString(R.string.items));
                    // A new adapter is made for every scan over the same Listvalues; this one
                    // paints odd rows white and even rows myGray.
                    adapter =new ArrayAdapter<String>(MainActivity.this,android.R.layout.simple_list_item_1,Listvalues){
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent){
                            View view =super.getView(position, convertView, parent);
                            if(position%2==1) {
                                // Set a background color for ListView regular row/item
                                view.setBackgroundColor(Color.WHITE);
                            }
                            else {
                                // Set the background color for alternate row/item
                                view.setBackgroundColor( ContextCompat.getColor(getContext(),R.color.myGray));
                            }
                            return view;
                        }
                    };
                    theList.setAdapter(adapter);
                    // All four lists are saved as JSON under volumeValue2 to volumeValue5, the
                    // keys onCreate restores from; apply writes to disk in the background.
                    SharedPreferences prefs = getSharedPreferences("volumeValue1", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(Listvalues);
                    String json2 = gson.toJson(ListvaluesToStore);
                    String json3 = gson.toJson(ListvaluesToOpen);
                    String json5 = gson.toJson(ListvaluesType);
                    editor.putString("volumeValue2", json);
                    editor.putString("volumeValue3", json2);
                    editor.putString("volumeValue4", json3);
                    editor.putString("volumeValue5", json5);//output type
                    editor.putInt("LastNo",ScanResultId);
                    editor.apply();
                } catch (NotFoundException e) {
                    Log.e("TAG", "decode exception", e);
                }
            } catch (IOException e) {
                Log.e("TAG", "can not open file" + uri.toString(), e);
            }
        }
        // parseActivityResult returns null for any request code other than the integrator's own,
        // so the gallery result and other requests reach super below. A cancelled scan gives a
        // result whose contents are null, and nothing is added.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();
            if (scanContent != null) {
                // Vibrates for 200 milliseconds after a camera scan when vibrateOn is 1; the gallery
                // path does not vibrate.
                if (vibrateOn == 1) {
                    Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(200);
                }
                String origin="";
                Listarray = new String[]{};
                // Same prefix fallback as the gallery branch. For 0123456789012, "012" and "01"
                // are not listed and "0" gives " / USA / Canada".
                String first3 = scanningResult.getContents().substring(0, Math.min(3, scanContent.length()));
                // try the 3-digit prefix first, then the 2- and 1-digit prefixes
                String ccode=getCountryCode(first3);
                if (ccode.equals("NONE")) {
                    String first2 = scanningResult.getContents().substring(0, Math.min(2, scanContent.length()));
                    ccode=getCountryCode(first2);
                    if (ccode.equals("NONE")) {
                        String first1 = scanningResult.getContents().substring(0, Math.min(1, scanContent.length()));
                        ccode=getCountryCode(first1);
                        if(ccode.equals("NONE")){
                            origin="";
                        }else {
                            origin= " / "+getCountryCode(first1);
                        }
                    } else {
                        origin= " / "+getCountryCode(first2);
                    }
                } else {
                    origin= " / "+getCountryCode(first3);
                }

                SimpleDateFormat simpleDate2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                currentDate = simpleDate2.format(new Date());
                Date date1 = new Date();
                SimpleDateFormat simpleDate3 = new SimpleDateFormat("hh:mm a", Locale.US);
                time1 = simpleDate3.format(date1);

                // Same display layout as the gallery branch, with getFormatName giving names such
                // as "QR_CODE" or "EAN_13".
                Listvalues.add(scanContent+"\n"+currentDate+" "+time1+ origin+"\n"+scanningResult.getFormatName());
                ListvaluesToOpen.add(scanningResult.getContents());
                ListvaluesType.add(scanningResult.getFormatName());
                if(origin==null || origin.isEmpty()){
                    origin="-";
                }
                // Export row in the same five-field form as the gallery branch, origin "-" when
                // none was found.
                ListvaluesToStore.add("\""+scanContent.replace(",","lkjasdlfkjdfs%&*h")+"\""+","+scanningResult.getFormatName()+","+currentDate+","+time1+","+origin);
                CounterText.setText(Listvalues.size()+" "+getString(R.string.items));
                adapter =new ArrayAdapter<String>(MainActivity.this,android.R.layout.simple_list_item_1,Listvalues){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent){
                        View view =super.getView(position, convertView, parent);
                        if(position%2==1) {
                            // Set a background color for ListView regular row/item
                            view.setBackgroundColor(Color.WHITE);
                        }
                        else {
                            // Set the background color for alternate row/item
                            view.setBackgroundColor( ContextCompat.getColor(getContext(),R.color.myGray));
                        }

                        return view;
                    }
                };
                theList.setAdapter(adapter);

                // Persists the four lists under the same keys as the gallery branch so either
                // source restores the same way.
                SharedPreferences prefs = getSharedPreferences("volumeValue1", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Gson gson = new Gson();
                String json1 = gson.toJson(Listvalues);
                String json2 = gson.toJson(ListvaluesToStore);
                String json3 = gson.toJson(ListvaluesToOpen);
                String json5 = gson.toJson(ListvaluesType);
                editor.putString("volumeValue2", json1);
                editor.putString("volumeValue3", json2);
                editor.putString("volumeValue4", json3);
                editor.putString("volumeValue5", json5);
                editor.putInt("LastNo",ScanResultId);
                editor.apply();
            }

            }else{
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }

    /**
     * Rereads appearance and feedback settings each time the screen comes back, so changes saved
     * by the settings screen apply without recreating the activity. With colorCheck 1 but a stored
     * colour of 0, the current background is left as it is.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {

        super.onResume();
        SharedPreferences pref = getSharedPreferences("volumeValue1", MODE_PRIVATE);
        int colorCheck = pref.getInt("colorCheck", 0);
        int pageCol = pref.getInt("pageColor", 0);
        if (colorCheck == 1) {
            if (pageCol != 0) {
                layout.setBackgroundColor(pageCol);
            }
        } else {
            layout.setBackgroundColor(Color.WHITE);
        }
        soundOn=pref.getInt("soundOn",1);
        vibrateOn=pref.getInt("vibrateOn",1);

            }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Back finishes the activity and ends the process with System.exit(0), so the default handling
     * below never runs for that key; other keys get the normal behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Maps a one-, two- or three-character prefix to an origin label; callers try three, then two,
     * then one character and stop at the first result that is not "NONE". Only the exact strings
     * listed match: "40" gives "Germany" while "401" gives "NONE". Codes listed together share a
     * label, and a range is listed whole, so "30", "33" and "37" all give "France & Monaco".
     */
    public String  getCountryCode(String code){
        String CountryCode="Coupon Codes";
        switch (code){
            case "0":
                CountryCode="USA / Canada";
                break;
            case "1":
                CountryCode="USA";
                break;
            case "30":
            case "31":
            case "32":
            case "33":
            case "34":
            case "35":
            case "36":
            case "37":
                CountryCode="France & Monaco";
                break;
            case "380":
                CountryCode="Bulgaria";
                break;
            case "383":
                CountryCode="Slovenia";
                break;
            case "385":
                CountryCode="Croatia";
                break;
            case "387":
                CountryCode="Bosnia & Herzegovina";
                break;
            case "389":
                CountryCode="Montenegro";
                break;
            case "390":
                CountryCode="Kosovo";
                break;
            case "40":
            case "41":
            case "42":
            case "43":
            case "44":
                CountryCode="Germany";
                break;
            case "45":
            case "49":
                CountryCode="Japan";
                break;
            case "46":
                CountryCode="Russia";
                break;
            case "470":
                CountryCode="Kyrgyzstan";
                break;
            case "471":
                CountryCode="Taiwan";
                break;
            case "474":
                CountryCode="Estonia";
                break;
            case "475":
                CountryCode="Latvia";
                break;
            case "476":
                CountryCode="Azerbaijan";
                break;
            case "477":
                CountryCode="Lithuania";
                break;
            case "478":
                CountryCode="Uzbekistan";
                break;
            case "479":
                CountryCode="Sri Lanka";
                break;
            case "480":
                CountryCode="Philippines";
                break;
            case "481":
                CountryCode="Belarus";
                break;
            case "482":
                CountryCode="Ukraine";
                break;
            case "483":
                CountryCode="Turkmenistan";
                break;
            case "484":
                CountryCode="Moldava";
                break;
            case "485":
                CountryCode="Armenia";
                break;
            case "486":
                CountryCode="Georgia";
                break;
            case "487":
                CountryCode="Kazakhstan";
                break;
            case "488":
                CountryCode="Tajikaistan";
                break;
            case "489":
                CountryCode="Hong Kong";
                break;
            case "50":
                CountryCode="United Kingdom";
                break;
            case "520":
            case "521":
                CountryCode="Greece";
                break;
            case "528":
                CountryCode="Lebanon";
                break;
            case "529":
                CountryCode="Cyprus";
                break;
            case "530":
                CountryCode="Albania";
                break;
            case "531":
                CountryCode="Macedonia";
                break;
            case "535":
                CountryCode="Malta";
                break;
            case "539":
                CountryCode="Ireland";
                break;
            case "54":
                CountryCode="Belgium & Luxembourg";
                break;
            case "560":
                CountryCode="Portugal";
                break;
            case "569":
                CountryCode="Island";
                break;
            case "570":
                CountryCode="Denmark";
                break;
            case "590":
                CountryCode="Poland";
                break;
            case "594":
                CountryCode="Romania";
                break;
            case "599":
                CountryCode="Hungary";
                break;
            case "600":
            case "601":
                CountryCode="South Africa";
                break;
            case "602":
                CountryCode="Benin";
                break;
            case "603":
                CountryCode="Ghana";
                break;
            case "604":
                CountryCode="Senegal";
                break;
            case "608":
                CountryCode="Bahrain";
                break;
            case "609":
                CountryCode="Mauritius";
                break;
            case "611":
                CountryCode="Marocco";
                break;
            case "613":
                CountryCode="Algeria";
                break;
            case "615":
                CountryCode="Nigeria";
                break;
            case "616":
                CountryCode="Kenya";
                break;
            case "618":
                CountryCode="C\u00f4te d\u2019Ivoire";
                break;
            case "619":
                CountryCode="Tunisia";
                break;
            case "620":
                CountryCode="Tanzania";
                break;
            case "621":
                CountryCode="Syria";
                break;
            case "622":
                CountryCode="Egypt";
                break;
            case "623":
                CountryCode="Brunei";
                break;
            case "624":
                CountryCode="Libya";
                break;
            case "625":
                CountryCode="Jordan";
                break;
            case "626":
                CountryCode="Iran";
                break;
            case "627":
                CountryCode="Kuwait";
                break;
            case "628":
                CountryCode="Saudi-Arabia";
                break;
            case "629":
                CountryCode="United Arab Emirates";
                break;
            case "64":
                CountryCode="Finland";
                break;
            case "69":
                CountryCode="China";
                break;
            case "70":
                CountryCode="Norway";
                break;
            case "729":
                CountryCode="Israel";
                break;
            case "73":
                CountryCode="Sweden";
                break;
            case "740":
                CountryCode="Guatemala";
                break;
            case "741":
                CountryCode="El Salvador";
                break;
            case "742":
                CountryCode="Honduras";
                break;
            case "743":
                CountryCode="Nicaragua";
                break;
            case "744":
                CountryCode="Costa Rica";
                break;
            case "745":
                CountryCode="Panama";
                break;
            case "746":
                CountryCode="Dominican Republic";
                break;
            case "750":
                CountryCode="Mexico";
                break;
            case "754":
            case "755":
                CountryCode="Canada";
                break;
            case "759":
                CountryCode="Venezuela";
                break;
            case "760":
            case "76":
            case "769":
                CountryCode="Schwitzerland & Liechtenstein";
                break;
            case "770":
            case "771":
                CountryCode="Colombia";
                break;
            case "773":
                CountryCode="Uruguay";
                break;
            case "775":
                CountryCode="Peru";
                break;
            case "777":
                CountryCode="Bolivia";
                break;
            case "779":
                CountryCode="Argentina";
                break;
            case "780":
                CountryCode="Chile";
                break;
            case "784":
                CountryCode="Paraguay";
                break;
            case "786":
                CountryCode="Ecuador";
                break;
            case "789":
            case "790":
                CountryCode="Brazil";
                break;
            case "800":
            case "80":
            case "81":
            case "82":
            case "83":
            case "839":
                CountryCode="Italy";
                break;
            case "840":
            case "84":
            case "849":
                CountryCode="Spain";
                break;
            case "850":
                CountryCode="Cuba";
                break;
            case "858":
                CountryCode="Slovakia";
                break;
            case "859":
                CountryCode="Czech Republic";
                break;
            case "860":
                CountryCode="Serbia";
                break;
            case "865":
                CountryCode="Mongolia";
                break;
            case "867":
                CountryCode="North Korea";
                break;
            case "868":
            case "869":
                CountryCode="Turkey";
                break;
            case "87":
                CountryCode="Netherlands";
                break;
            case "880":
                CountryCode="South Korea";
                break;
            case "885":
                CountryCode="Thailand";
                break;
            case "888":
                CountryCode="Singapore";
                break;
            case "890":
                CountryCode="India";
                break;
            case "893":
                CountryCode="Vietnam";
                break;
            case "896":
                CountryCode="Pakistan";
                break;
            case "899":
                CountryCode="Indonesia";
                break;
            case "90":
            case "91":
                CountryCode="Austria";
                break;
            case "93":
                CountryCode="Australia";
                break;
            case "94":
                CountryCode="New Zealand";
                break;
            case "955":
                CountryCode="Malaysia";
                break;
            case "958":
                CountryCode="Macau";
                break;
            case "96":
                CountryCode="GS1 Global Office: GTIN-8 allocations";
                break;
            case "977":
                CountryCode="Serial Publications (ISSN)";
                break;
            case "978":
            case "979":
                CountryCode="Bookland (ISBN)";
                break;
            case "980":
                CountryCode="Return Coupons (refund receipts)";
                break;
            case "981":
            case "982":
            case "983":
                CountryCode="Common Currency Coupons";
                break;
            case "999":
            // "990" to "999" return the starting value "Coupon Codes", which is not "NONE", so
            // the callers stop there.
            case "990":
            case "99":
                // keeps the initial "Coupon Codes"
                break;
            default:
                // Any string not listed, including non-digit text such as the start of a URL,
                // returns "NONE", which tells the caller to try a shorter prefix.
                CountryCode="NONE";
                break;
        }
        return  CountryCode;
    }
    /**
     * Trims each element and joins them with commas; the trailing comma is removed at the end.
     * ["1", " a ", "b"] gives "1,a,b" and an empty array gives an empty string. Elements must be
     * non-null because trim is called on each.
     */
    public static String toCSV(String[] array) {
        String result = "";
        if (array.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : array) {
                sb.append(s.trim()).append(",");
            }
            // deleteCharAt drops the last comma appended by the loop; the array.length check
            // ensures there is one to drop.
            result = sb.deleteCharAt(sb.length() - 1).toString();
        }
        return result;
    }
    /**
     * Asks for confirmation, then removes the entry at pos from all four lists so they stay
     * aligned, rewrites all four keys and refreshes the adapter passed in.
     */
    private void showDeleteAlertToDeleteItem(final int pos, final  ArrayAdapter<String> mArrayAdapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_item);
        builder.setMessage(R.string.Are_your_sure_item);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Listvalues.remove(pos);
                ListvaluesToStore.remove(pos);
                ListvaluesToOpen.remove(pos);
                ListvaluesType.remove(pos);
                CounterText.setText(Listvalues.size()+" "+getString(R.string.items));

                SharedPreferences pref = getSharedPreferences("volumeValue1", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                Gson gson = new Gson();
                String json = gson.toJson(Listvalues);
                String json2 = gson.toJson(ListvaluesToStore);
                String json3 = gson.toJson(ListvaluesToOpen);
                String json5 = gson.toJson(ListvaluesType);
                editor.putString("volumeValue2", json);
                editor.putString("volumeValue3", json2);
                editor.putString("volumeValue4", json3);
                editor.putString("volumeValue5", json5);
                // When the last entry is removed, the display and export keys are stored as empty
                // strings; onCreate's load check then sees an empty volumeValue2 and starts with
                // new lists.
                if (Listvalues.isEmpty()) {
                    editor.putString("volumeValue2", "");
                    editor.putString("volumeValue3", "");
                }
                editor.putInt("LastNo",ScanResultId);
                editor.apply();
                // The adapter was built over Listvalues itself, so notifying it is enough to
                // redraw the list after the removal.
                mArrayAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                mArrayAdapter.notifyDataSetChanged();
                // The notify above redraws the rows, replacing the gray set on the long press with
                // the stripe colour, before the dialog closes.
                dialog.cancel();
            }
        });
        builder.show();
    }
    /**
     * Shown only while the list has entries. On yes it empties all four stored keys and lists,
     * detaches the adapter and resets LastNo to 0.
     */
    private void showDeleteAlertToClearHistory() {
        if (!Listvalues.isEmpty()){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_all);
        builder.setMessage(R.string.are_you_sure_all);
        builder.setIcon(R.drawable.ic_baseline_delete_24);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences pref = getSharedPreferences("volumeValue1", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("volumeValue2", "");
                editor.putString("volumeValue3", "");
                editor.putString("volumeValue4", "");
                editor.putString("volumeValue5", "");
                Listvalues.clear();
                CounterText.setText(Listvalues.size()+" "+getString(R.string.items));
                ListvaluesToStore.clear();
                ListvaluesToOpen.clear();
                ListvaluesType.clear();
                // Detaching the adapter empties the view; the next scan builds a new adapter over
                // the same, now empty, Listvalues.
                theList.setAdapter(null);
                editor.putInt("LastNo",0);
                editor.apply();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        builder.show();
        }
    }
    /**
     * Writes every export row to a new .xls workbook in a folder at the root of external storage.
     * Each run makes a new file named from the date and the time to the second, for example
     * "Items-<date>-03-07-12 PM.xls", so one export overwrites another only when both happen
     * within the same second. Errors are reported as a toast.
     */
    void pickTargetFile() {
        try {
            List<String> lines = new ArrayList<>();
            String headerNew = "Code,Type,Date,Time,Country of origin";
            lines.add(headerNew);
            String data = "";
            for (String line : lines) {
                String row = "No,"+line;
                String[] RowData = row.split(",");
                data += toCSV(RowData) + "\n";
            }
            int number = 0;
            for (String s : ListvaluesToStore) {
                number++;
                String row = number + "," + s;
                String[] RowData = row.split(",");
                data += toCSV(RowData) + "\n";
            }
            String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(baseDir);
            // mkdirs creates the folder and any missing parents; it does nothing when the folder
            // already exists.
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            String folderName = "/BarCode - QRCode Reader";
            File exportFolder;
            exportFolder=new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+folderName);
            if(!exportFolder.isDirectory()){
                exportFolder.mkdirs();
            }
            try{
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                String currentDate = simpleDate.format(new Date());
                Date date1 = new Date();
                // Hyphens replace colons in the time because it becomes part of the file name.
                SimpleDateFormat simpleDate2 = new SimpleDateFormat("hh-mm-ss a", Locale.US);
                String time1 = simpleDate2.format(date1);
                String baseDir2 = exportFolder.getAbsolutePath();
                String fileName = "Items"+"-"+currentDate+"-"+time1+".xls";
                String filePath = baseDir2 + File.separator + fileName;
                File f = new File(filePath );
                WorkbookSettings ws = new WorkbookSettings();
                ws.setLocale(Locale.US);
                WritableWorkbook workbook;
                // jxl creates the file at the given path and writes nothing to it until write is
                // called below.
                workbook = Workbook.createWorkbook(f, ws);
                int totalSheetNo = 0;
                WritableSheet writableSheet;
                // One sheet at index 0; row 0 gets the six column headers and each history entry
                // follows on its own row.
                writableSheet = workbook.createSheet("sheet A", totalSheetNo);
                Label label = new Label(0, 0, "No");
                writableSheet.addCell(label);
                Label label2 = new Label(1, 0, "Code");
                writableSheet.addCell(label2);
                Label label3 = new Label(2, 0, "Type");
                writableSheet.addCell(label3);
                Label label4 = new Label(3, 0, "Date");
                writableSheet.addCell(label4);
                Label label5 = new Label(4, 0, "Time");
                writableSheet.addCell(label5);
                Label label6 = new Label(5, 0, "Country of origin");
                writableSheet.addCell(label6);
                // Row j is l + 1 because row 0 holds the headers, and the No column also counts
                // from 1.
                for(int l=0;l<ListvaluesToStore.size();l++) {
                    int j=l+1;
                    String no=String.valueOf(j);
                    String storedRow=ListvaluesToStore.get(l);
                    // Splitting gives [quoted content, format, date, time, origin]; this holds
                    // because the content's commas were replaced before saving and the other
                    // fields contain none.
                    String arr[]=storedRow.split(",");
                    String row = storedRow;
                    String[] RowData = row.split(",");
                    data += toCSV(RowData) + "\n";

                    //order num
                    Label orderLabel = new Label(0, j, no);
                    writableSheet.addCell(orderLabel);

                    //code
                    String code = arr[0];
                    // Removes the surrounding quotes and puts the original commas back, so the
                    // stored "a" marker "b" in quotes becomes a,b in the sheet.
                    code = code.substring(1, code.length() - 1).replace("lkjasdlfkjdfs%&*h",",");
                    Label codeLabel = new Label(1, j, code);
                    writableSheet.addCell(codeLabel);

                    //type
                    Label typeLabel = new Label(2, j, arr[1]);
                    writableSheet.addCell(typeLabel);

                    //date
                    Label dateLabel = new Label(3, j, arr[2]);
                    writableSheet.addCell(dateLabel);

                    //time
                    Label timeLabel = new Label(4, j, arr[3]);
                    writableSheet.addCell(timeLabel);

                    //country
                    if(arr[4]==null || arr[4].isEmpty()) {
                        Label countryLabel = new Label(5, j, "-");
                        writableSheet.addCell(countryLabel);
                    }else{
                        Label countryLabel = new Label(5, j, arr[4]);
                        writableSheet.addCell(countryLabel);
                    }
                }
                // write puts the cells into the file and close flushes and releases it; an
                // exception from either falls to the catch below and is shown as a toast.
                workbook.write();
                workbook.close();
                // Reports the folder and file name so the user can find the export.
                Toast.makeText(this, "Saved to "+exportFolder+" "+fileName,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }catch (NullPointerException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Returns every match of the platform's web URL pattern in the order found, or an empty array
     * when there is none; matches can be bare domains such as "b.org" without a scheme.
     */
    public static String[] extractLinks(String text) {
        List<String> links = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            links.add(m.group());
        }
        return links.toArray(new String[links.size()]);
    }
}

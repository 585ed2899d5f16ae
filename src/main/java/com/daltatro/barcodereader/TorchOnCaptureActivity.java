/*
 * The capture screen that MainActivity's scan button hands to IntentIntegrator. It is the
 * library's CaptureActivity, with the torch switched on when the intent carries CAMERA_FLASH_ON
 * true, the extra the scan button adds.
 */
package com.daltatro.barcodereader;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class TorchOnCaptureActivity extends CaptureActivity {
    @Override
    protected DecoratedBarcodeView initializeContent() {
        DecoratedBarcodeView barcodeView = super.initializeContent();
        if (getIntent().getBooleanExtra("CAMERA_FLASH_ON", false)) {
            barcodeView.setTorchOn();
        }
        return barcodeView;
    }
}

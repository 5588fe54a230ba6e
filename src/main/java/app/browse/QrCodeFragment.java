/*
 * Shows a QR code encoding a fixed address and sends focus that lands on the shared content frame
 * to MainTabs.cardSeven.
 */
package app.browse;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.qrcode.BitmapLoader;

import com.filamingo.android.R;

public class QrCodeFragment extends Fragment {

    ImageView qrImage;
    View rootView;

    private void bindQrCode(){
        qrImage = rootView.findViewById(R.id.qr_code_image);

        String url = "https://movies.example";
        // BitmapLoader.from(...).toBitmap() returns the finished bitmap directly, so the code is
        // built on the calling thread inside onCreateView, before the view is returned.
        BitmapLoader bitmapLoader = BitmapLoader.from(url);
        Bitmap bitmap = bitmapLoader.toBitmap();
        qrImage.setImageBitmap(bitmap);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.qr_code_fragment, container, false);

        bindQrCode();

        // Fires on both focus gain and loss and each time forwards focus to cardSeven.
        MainTabs.contentFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MainTabs.cardSeven.requestFocus();
            }
        });

        return rootView;
    }

}

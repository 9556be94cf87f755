/*
 * A title-less dialog with english and farsi rows and radio buttons. A tap on either a row or its
 * radio button hands the matching language code, with the host activity, to
 * LocaleHelper.restartForLanguageChange.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import app.prinenix.R;
import app.prinenix.helper.LocaleHelper;

public class ChooseLangDialog extends Dialog implements View.OnClickListener {

    public Activity c;
    RelativeLayout english,farsi;
    RadioButton radioEnglish,radioFarsi;

    public ChooseLangDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_chooselang);

        english=(RelativeLayout)findViewById(R.id.english);
        farsi=(RelativeLayout)findViewById(R.id.farsi);
        radioEnglish=(RadioButton)findViewById(R.id.radioenglish);
        radioFarsi=(RadioButton)findViewById(R.id.radiofarsi);
        radioEnglish.setOnClickListener(this);
        radioFarsi.setOnClickListener(this);
        english.setOnClickListener(this);
        farsi.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Row and radio IDs fall through in pairs, so both targets for a language give the same
        // result; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.english:
            case R.id.radioenglish:
                applyLanguage("en");
                break;
            case R.id.farsi:
            case R.id.radiofarsi:
                applyLanguage("fa");
                break;
        }

    }

    /**
     * The dialog itself is not dismissed here; whatever follows is left to LocaleHelper.
     */
    private void applyLanguage(String code) {
        LocaleHelper.restartForLanguageChange(c, code);
    }

}

package com.dorrerex.fbbrowser;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import shared.ClickHandler;
import shared.LocaleHelper;

public class LanguageActivity extends AppCompatActivity {

    // ─── Constants ───────────────────────────────────────────────────────────
    private static final int DEFAULT_INDEX = 0;

    // ─── State ───────────────────────────────────────────────────────────────
    public String selectedLanguageCode = "en";

    // ─── Lifecycle ───────────────────────────────────────────────────────────

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hide the action bar
            if (actionBar.isShowing()) {
                actionBar.hide();
            }
        }

        setContentView(R.layout.activity_language);

        final String[] languageCodes = getResources().getStringArray(R.array.language_codes);
        final String[] languageNames = getResources().getStringArray(R.array.language_names);

        RadioGroup group = findViewById(R.id.languageGroup);
        ColorStateList radioColors = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorCyan));
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < languageCodes.length; i++) {
            RadioButton radio = new RadioButton(this);
            radio.setText(languageNames[i]);
            radio.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            radio.setTextSize(16);
            radio.setTag(languageCodes[i]);
            radio.setPadding(padding, padding, padding, padding);
            CompoundButtonCompat.setButtonTintList(radio, radioColors);
            group.addView(radio);

            if (i == DEFAULT_INDEX) {
                radio.setChecked(true);
                selectedLanguageCode = languageCodes[i];
            }
        }

        group.setOnCheckedChangeListener((g, id) -> {
            RadioButton selected = g.findViewById(id);
            if (selected != null) {
                selectedLanguageCode = (String) selected.getTag();
            }
        });

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new ClickHandler(2, this));
    }
}

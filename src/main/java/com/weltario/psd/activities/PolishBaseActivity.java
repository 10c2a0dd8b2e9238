package com.weltario.psd.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the photo editor screens.
 */
public class PolishBaseActivity extends AppCompatActivity {
}

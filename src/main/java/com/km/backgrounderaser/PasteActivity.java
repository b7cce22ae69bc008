package com.km.backgrounderaser;

import android.support.v7.app.AppCompatActivity;

// SKELETON: the paste helper writes this class.
public class PasteActivity extends AppCompatActivity {
}

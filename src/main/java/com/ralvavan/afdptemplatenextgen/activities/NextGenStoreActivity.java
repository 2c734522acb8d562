/*
 * Declares an empty AppCompatActivity with no behaviour of its own.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.support.v7.app.AppCompatActivity;

public class NextGenStoreActivity extends AppCompatActivity {
}

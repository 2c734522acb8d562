/*
 * Builds, on creation, a list of ten StackBarArticleModel items titled "Article0" through
 * "Article9". The list stays local to buildUI.
 */
package com.ralvavan.dp.reader.debug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBarArticleModel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class StackViewTestActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        buildUI();
    }

    protected void buildUI()
    {
        List<StackBarArticleModel> l = new ArrayList<StackBarArticleModel>();

        // The loop index is appended to each title, so i = 3 gives "Article3".
        for (int i = 0; i < 10; i++)
        {
            StackBarArticleModel m = new StackBarArticleModel();
            m.setArticleTitle("Article" + i);
            l.add(m);
        }
    }
}

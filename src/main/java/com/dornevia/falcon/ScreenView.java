/*
 * Activity-facing methods a view model needs: finishing, intent, layout inflater, fragment
 * manager, content view, title, view lookup and showScreen. BaseViewModel stores one as its view
 * and casts it to AppCompatActivity for toolbar setup.
 */
package com.dornevia.falcon;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dornevia.falcon.feature.Screen;

public abstract interface ScreenView
{
  public abstract void finish();

  public abstract ActionBar getActionBar();

  public abstract Context getBaseContext();

  public abstract Intent getIntent();

  public abstract LayoutInflater getLayoutInflater();

  public abstract FragmentManager getSupportFragmentManager();

  public abstract void setContentView(View view);

  public abstract void setTitle(int titleId);

  public abstract void showScreen(Screen screen);

  public abstract <T extends View> T findViewById(int id);
}

/*
 * Builds and runs a horizontal control bar for the player: a step-back button, a play/pause button
 * and a step-forward button, with separators between them. The bar fades in and out, and it hides
 * itself three seconds after the last interaction. Its public flag fields, such as pause,
 * pageMode, modeManuel and the goTo flags, are state shared with the hosting MainPlayerGL. The bar
 * mostly sets these flags and asks the GL surface to render rather than acting itself. Every
 * method casts the context to MainPlayerGL to reach its surface view, renderer, zoom button, popup
 * and article viewer. Button icons follow the mode: zone icons in scene mode, page icons in page
 * mode, and pressed variants while touched.
 */
package com.ralvavan.playeranime;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.playeranime.imageviewer.AFAveImageViewer;
import com.ralvavan.playeranime.textmode.AFAveArticleViewer;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class AFAvePlayerControlLayout extends LinearLayout {

	/**
	 * The pending auto-hide timer; resetMenuTimer cancels it and replaces it on each call.
	 */
	Timer timer;
	public static float readingSpeed = 1.0f;

	public static boolean swapToAnimate = true;
	public static boolean useTrackBall = true;

	public boolean zaveIsDRMised = false;

	/**
	 * Told true at the end of displayMenu and false at the end of hideMenu.
	 */
	public interface menuDisplayedListener {
		void onMenuVisibilityChange(boolean isVisible);
	}

	private menuDisplayedListener _listener;
	public boolean backToAveMode = false;
	public boolean pageMode = false;
	public boolean modeManuel = false;
	/**
	 * Set when play is pressed while manual mode is on; nothing in this class clears it.
	 */
	public boolean backToReadAuto = false;
	/**
	 * Cleared whenever playback is paused, by the play button, pausePlayer or switchPageScene.
	 */
	public boolean _shouldbeReading = false;
	/**
	 * Set only when switchPageScene is called while page mode is already on.
	 */
	public boolean _hasToAnimSceneView = false;

	public int currentPageNumber = 0;
	public int currentSceneNumber = 0;

	/**
	 * True while playback is paused; the play button toggles it, and pausePlayer, modeManuelON and
	 * switchPageScene force it on.
	 */
	public boolean pause = false;
	/**
	 * When true, the controls call stopWaiting on the renderer so that a waiting renderer resumes.
	 */
	public boolean rendererIsWaiting = false;
	public boolean upEventOccurs = false;
	public boolean downEventOccurs = false;
	public boolean tapEvent = false;
	public boolean doubleTapEvent = false;
	public boolean returnEvent = false;

	public MotionEvent touchDownEvent = null;
	public MotionEvent touchCurrentEvent = null;
	public MotionEvent touchFlingEvent = null;

	public float scaleFactor = 1f;

	public boolean longPressOccurs = false;
	public float touchXspeed = 0;
	public float touchYspeed = 0;
	public float maxXSpeed = 0;

	public boolean zoomEventInProgress = false;

	/**
	 * Request flags raised by previousZone and nextZone; this class sets them but never clears
	 * them.
	 */
	public boolean goToPreviousEvent = false;
	public boolean goToNextEvent = false;
	public boolean goToBarEvent = false;
	public MotionEvent goToEvent = null;
	public boolean ignoreFrame = false;
	/**
	 * Controls whether the zoom button is shown when manual mode is entered or the bar is
	 * redisplayed in manual mode.
	 */
	public boolean zoomButtonNeeded = false;

	/**
	 * Set when page mode is left through the play button or the centre key; never cleared here.
	 */
	protected boolean _backFromPageMode = false;
	/**
	 * The logical hidden state, set as soon as hideMenu starts the fade, so it can be true while
	 * the bar is still fading for 50 ms.
	 */
	private boolean _isHidden = false;
	/**
	 * Shared by the bar and the zoom button, which both fade in with it.
	 */
	private AlphaAnimation _animFadeIn = new AlphaAnimation(0.0f, 1.0f);
	/**
	 * Ends by making the bar GONE, which is the state resetMenuTimer tests before redisplaying it.
	 */
	private AlphaAnimation _animFadeOut;
	/**
	 * A slower 300 ms fade used only for the zoom button, which it leaves GONE.
	 */
	private AlphaAnimation _zoomFadeOut;
	private ImageButton _IBStepBack;
	private ImageButton _IBPlayPause;
	private ImageButton _IBStepForward;
	/**
	 * Attached to the play/pause and step-forward buttons.
	 */
	private android.view.View.OnFocusChangeListener _onFocusChange;

	public menuDisplayedListener getOnMenuDisplayChangeListener() {

		return _listener;

	}

	public void setOnMenuDisplayChangeListener(menuDisplayedListener listener) {

		_listener = listener;

	}

	public AFAvePlayerControlLayout(Context context) {

		super(context);

		// Fill-after keeps the final alpha once the animation ends, so the bar does not snap back
		// to its pre-animation alpha.
		_animFadeIn.setDuration(50L);

		_animFadeIn.setFillAfter(true);

		_animFadeOut = new AlphaAnimation(1.0f, 0.0f);

		_animFadeOut.setDuration(50L);

		_animFadeOut.setFillAfter(true);

		// Switching to GONE after the fade stops the invisible bar from taking touches and lets
		// resetMenuTimer notice it is hidden.
		_animFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				setVisibility(GONE);

			}
		});

		_zoomFadeOut = new AlphaAnimation(1.0f, 0.0f);

		_zoomFadeOut.setDuration(300L);

		_zoomFadeOut.setFillAfter(true);

		_zoomFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Making the zoom button GONE is what stops hideMenu from fading it again next time.
			@Override
			public void onAnimationEnd(Animation animation) {

				((MainPlayerGL) getContext())._zoomButton.setVisibility(GONE);

			}
		});

		// Fade-in is attached as the bar's initial animation.
		setAnimation(_animFadeIn);

		_onFocusChange = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Any focus change counts as user activity: it restarts the hide timer and brings
				// the bar back if it is hidden.
				resetMenuTimer();

				if (_isHidden) {

					displayMenu();

				}

				// A focused button gets a partly transparent highlight background; the other views
				// are left as they are.
				if (hasFocus) {
					if (v.equals(_IBPlayPause)) {

						_IBPlayPause.setBackgroundColor(Color.argb(125, 200, 120, 0));

					} else if (v.equals(_IBStepForward)) {

						_IBStepForward.setBackgroundColor(Color.argb(125, 200, 120, 0));

					} else if (v.equals(_IBStepBack)) {

						_IBStepBack.setBackgroundColor(Color.argb(125, 200, 120, 0));

					}
				} else {

					// On focus loss the background is cleared to transparent, except on layouts
					// and the image viewer.
					if (!(v instanceof LinearLayout) && !(v instanceof AFAveImageViewer)) {

						v.setBackgroundColor(0x00000000);

					}
				}

			}
		};

		// Création des boutons Rew Play/Pause et Ff
		ImageView mainSeparator = new ImageView(getContext());
		// The height is 29 dp converted to pixels with the activity's display metrics and
		// truncated by the int cast; at density 2.0 it gives 58 px.
		mainSeparator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29f,
			((MainPlayerGL) getContext()).displayMetrics)));
		mainSeparator.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/separateurmenu.png", 0.0f));
		// Padding is 20 raw pixels on each side, not scaled by density.
		mainSeparator.setPadding(20, 0, 20, 0);

		ImageView mainSeparator2 = new ImageView(getContext());
		mainSeparator2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29f,
			((MainPlayerGL) getContext()).displayMetrics)));
		mainSeparator2.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/separateurmenu.png", 0.0f));
		mainSeparator2.setPadding(20, 0, 20, 0);

		// [START] - Controls

		_IBStepBack = new ImageButton(getContext());
		_IBStepBack.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29f,
			((MainPlayerGL) getContext()).displayMetrics)));
		_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0.0f));
		// A transparent background leaves only the icon visible.
		_IBStepBack.setBackgroundColor(0x00000000);
		_IBStepBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				previousZone(true);

			}
		});

		// Swaps only the icon: the pressed variant on down and the normal one on up, choosing zone
		// or page images from pageMode.
		_IBStepBack.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				if (pageMode == false) {

					if (event.getAction() == MotionEvent.ACTION_UP) {

						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/previouszone.png", 0.0f));

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/previouszone2.png", 0.0f));

					}
				} else {

					if (event.getAction() == MotionEvent.ACTION_UP) {

						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/previouspage.png", 0.0f));

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/previouspage2.png", 0.0f));

					}
				}

				// Returning false leaves the event unconsumed, so the click listener still runs
				// previousZone.
				return false;
			}
		});

		_IBPlayPause = new ImageButton(getContext());
		_IBPlayPause.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			29f, ((MainPlayerGL) getContext()).displayMetrics)));
		// Starts in the playing state, so the button shows the pause icon.
		pause = false;
		_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0.0f));
		_IBPlayPause.setBackgroundColor(0x00000000);
		_IBPlayPause.setOnFocusChangeListener(_onFocusChange);
		_IBPlayPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Ignores clicks when the button or one of its ancestors is not visible.
				if (view.isShown() == false) {

					return;

				}

				// Pausing releases the screen wake lock and clears _shouldbeReading; resuming
				// takes the wake lock again.
				pause = !pause;

				if (pause) {
					_shouldbeReading = false;
					_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play.png", 0.0f));

					((MainPlayerGL) getContext()).wakeUnlockScreen();

				} else {
					((MainPlayerGL) getContext()).wakeLockScreen();

					// Resuming playback from page mode leaves page mode, restores the zone icons
					// and marks _backFromPageMode.
					if (pageMode) {

						_backFromPageMode = true;

						pageMode = false;

						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/nextzone.png", 0.0f));

						_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/previouszone.png", 0.0f));

					}

					_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0.0f));

					// Resuming from manual mode sets backToReadAuto and calls modeManuelOFF, which
					// shows the animation-mode popup and fades out the zoom button.
					if (modeManuel) {

						backToReadAuto = true;

						modeManuelOFF();

					}

					((MainPlayerGL) view.getContext())._GLSurfaceView.requestRender();
				}
				// Any press restarts the three-second hide timer.
				resetMenuTimer();

				// A waiting renderer is woken; otherwise a single frame is requested so the new
				// state is drawn.
				if (rendererIsWaiting) {
					((MainPlayerGL) getContext())._myRenderer.stopWaiting();
				} else {
					((MainPlayerGL) view.getContext())._GLSurfaceView.requestRender();
				}

			}
		});

		_IBPlayPause.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				// Only the down action is handled: it shows the pressed form of the current icon,
				// and onClick then sets the icon for the toggled state.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (pause) {

						_IBPlayPause.setImageDrawable(ResourceUtils
								.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play2.png", 0.0f));

					} else {

						_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/pause2.png", 0.0f));
					}
				}
				return false;
			}
		});

		_IBStepForward = new ImageButton(getContext());
		_IBStepForward.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29f,
			((MainPlayerGL) getContext()).displayMetrics)));
		_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0.0f));
		_IBStepForward.setBackgroundColor(0x00000000);
		_IBStepForward.setOnFocusChangeListener(_onFocusChange);
		_IBStepForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				nextZone(true);

			}
		});

		_IBStepForward.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				if (pageMode == false) {

					if (event.getAction() == MotionEvent.ACTION_UP) {

						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/nextzone.png", 0.0f));

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/nextzone2.png", 0.0f));

					}
				} else {

					if (event.getAction() == MotionEvent.ACTION_UP) {

						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/nextpage.png", 0.0f));

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

						_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
							"com/ralvavan/playeranime/ressources/nextpage2.png", 0.0f));

					}
				}
				// Returning false lets the click listener run nextZone.
				return false;
			}
		});
		// [END] - Controls

		addView(_IBStepBack);

		addView(mainSeparator);

		addView(_IBPlayPause);

		addView(mainSeparator2);

		addView(_IBStepForward);

	}

	/**
	 * The centre key leaves page mode or toggles the bar. Left and right step without restarting
	 * the hide timer. Up and down are consumed so focus cannot move vertically. Each handled key
	 * returns focus to the GL surface.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

			if (pageMode) {

				_backFromPageMode = true;

				pageMode = false;

				_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
					"com/ralvavan/playeranime/ressources/nextzone.png", 0.0f));

				_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
					"com/ralvavan/playeranime/ressources/previouszone.png", 0.0f));

				((MainPlayerGL) getContext())._GLSurfaceView.requestRender();

			} else {

				showHideMenu();

			}

			((MainPlayerGL) getContext())._GLSurfaceView.requestFocus();

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			previousZone(false);

			((MainPlayerGL) getContext())._GLSurfaceView.requestFocus();

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			nextZone(false);

			((MainPlayerGL) getContext())._GLSurfaceView.requestFocus();

			return true;

			// On desactive la navigation en haut et en bas, ce qui produit des actions non desirees
			// (concept d'ecran en 2D)
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

			return true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

			return true;

		} else {

			return false;

		}

	}

	public boolean isControlBarHidden() {

		return _isHidden;

	}

	public void setControlBarHidden(boolean hidden) {

		_isHidden = hidden;

	}

	/**
	 * With the article viewer showing, it steps back one scene using getScenePage, where index 0
	 * is the scene and index 1 is the page. At scene 0 it wraps to the last scene of the previous
	 * page: page 2 scene 0 becomes page 1 scene 3 if page 1 has 4 scenes. At page 0 scene 0 it
	 * returns without doing anything. Otherwise it pauses, raises goToPreviousEvent and wakes the
	 * renderer.
	 */
	void previousZone(boolean displayMenu) {

		AFAveArticleViewer articleViewer = ((MainPlayerGL) getContext())._articleViewer;

		if (articleViewer != null && articleViewer.isShown()) {

			int[] scenePage = articleViewer.getScenePage();

			if (scenePage != null) {
				Log.e("", "article :  page : " + scenePage[1] + " scene : " + scenePage[0]);

				currentPageNumber = scenePage[1];
				currentSceneNumber = scenePage[0];

				if (currentSceneNumber != 0) {
					currentSceneNumber--;
				} else {

					if (currentPageNumber == 0) {

						return;

					} else {

						currentPageNumber--;

						// Takes the last valid index of the previous page, which is its scene
						// count minus one.
						currentSceneNumber = ((MainPlayerGL) getContext())._cinematic.pageAtIndex(currentPageNumber).sceneCount() - 1;
					}
				}
			}
			// Reached even when getScenePage returned null; the page and scene numbers then keep
			// their previous values.
			goToBarEvent = true;

			resetMenuTimer();

			((MainPlayerGL) getContext())._GLSurfaceView.requestRender();

			((MainPlayerGL) getContext()).hideArticle();

		} else {

			// Stepping back through the animation always pauses playback first.
			pausePlayer();

			goToPreviousEvent = true;

			if (rendererIsWaiting) {
				((MainPlayerGL) getContext())._myRenderer.stopWaiting();
			}

			((MainPlayerGL) getContext())._GLSurfaceView.requestRender();

			// Only a button click passes true; the DPAD keys step without restarting the hide
			// timer.
			if (displayMenu)
				resetMenuTimer();

		}
	}

	/**
	 * With an article showing it only hides the article. Otherwise a waiting renderer is woken
	 * without raising goToNextEvent. If the renderer is not waiting, goToNextEvent is raised, and
	 * a render is requested only when paused. Unlike previousZone, it does not pause playback.
	 */
	protected void nextZone(boolean displayMenu) {
		if (((MainPlayerGL) getContext())._articleViewer != null && ((MainPlayerGL) getContext())._articleViewer.isShown()) {

			((MainPlayerGL) getContext()).hideArticle();

		} else {

			if (rendererIsWaiting) {

				((MainPlayerGL) getContext())._myRenderer.stopWaiting();

			} else {

				goToNextEvent = true;

				if (pause)

					((MainPlayerGL) getContext())._GLSurfaceView.requestRender();

			}

		}

		// The timer is reset in both branches when displayMenu is true.
		if (displayMenu) {

			resetMenuTimer();

		}

	}

	/**
	 * Chooses the branch from the logical _isHidden flag, not from the view's visibility.
	 */
	public void showHideMenu() {

		if (_isHidden) {

			displayMenu();

		} else {

			hideMenu();

		}

	}

	/**
	 * The action bar is hidden only when AFMultiOSWrapper reports no persistent menu key. The zoom
	 * button fades only if it is not already GONE. _isHidden is set immediately, while GONE
	 * arrives when the 50 ms fade ends.
	 */
	@SuppressLint("NewApi")
	public void hideMenu() {

		if (!AFMultiOSWrapper.deviceHasPersistantMenuKey(getContext())) {

			ActionBar actionBar = ((MainPlayerGL) getContext()).getActionBar();

			if (actionBar != null) {

				actionBar.hide();

			}

		}

		if (((MainPlayerGL) getContext())._zoomButton != null
				&& ((MainPlayerGL) getContext())._zoomButton.getVisibility() != GONE) {

			((MainPlayerGL) getContext())._zoomButton.startAnimation(_zoomFadeOut);

		}

		startAnimation(_animFadeOut);

		_isHidden = true;

		if (_listener != null) {

			_listener.onMenuVisibilityChange(false);

		}

	}

	/**
	 * The visibility must be made VISIBLE before fading in, because the fade-out left the bar
	 * GONE. The zoom button returns only in manual mode and only when zoomButtonNeeded is set.
	 */
	@SuppressLint("NewApi")
	public void displayMenu() {

		if (!AFMultiOSWrapper.deviceHasPersistantMenuKey(getContext())) {

			ActionBar actionBar = ((MainPlayerGL) getContext()).getActionBar();

			if (actionBar != null) {

				actionBar.show();

			}

		}

		if (modeManuel && zoomButtonNeeded) {

			((MainPlayerGL) getContext())._zoomButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
				"com/ralvavan/playeranime/ressources/loupeplus.png", 0.0f));
			((MainPlayerGL) getContext())._zoomButton.setVisibility(VISIBLE);
			((MainPlayerGL) getContext())._zoomButton.startAnimation(_animFadeIn);
		}

		setVisibility(VISIBLE);

		startAnimation(_animFadeIn);

		_isHidden = false;

		if (_listener != null) {

			_listener.onMenuVisibilityChange(true);

		}

	}

	/**
	 * Shows the exploration-mode popup, sets manual mode and pause, and shows the play icon. It
	 * also fades in the zoom button if one is needed.
	 */
	public void modeManuelON() {

		String[] strings = { "Mode exploration", "(double tape pour changer de mode)" };

		((MainPlayerGL) getContext())._myPopup.setStrings(strings);
		((MainPlayerGL) getContext())._myPopup.show();

		modeManuel = true;
		pause = true;

		_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play.png", 0.0f));

		if (zoomButtonNeeded) {

			((MainPlayerGL) getContext())._zoomButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
				"com/ralvavan/playeranime/ressources/loupeplus.png", 0.0f));

			((MainPlayerGL) getContext())._zoomButton.setVisibility(VISIBLE);

			((MainPlayerGL) getContext())._zoomButton.startAnimation(_animFadeIn);
		}

	}

	/**
	 * Leaves modeManuel unchanged, so callers that need it false clear it themselves, as
	 * switchPageScene does before calling this.
	 */
	public void modeManuelOFF() {

		String[] strings = { "Mode animation", "(double tape pour changer de mode)" };

		((MainPlayerGL) getContext())._myPopup.setStrings(strings);
		((MainPlayerGL) getContext())._myPopup.show();

		// A null check guards the zoom button here, unlike in modeManuelON and displayMenu.
		if (((MainPlayerGL) getContext())._zoomButton != null) {

			((MainPlayerGL) getContext())._zoomButton.startAnimation(_zoomFadeOut);

		}
	}

	/**
	 * Pauses playback and shows the play icon; unlike the play button, it leaves the wake lock
	 * untouched.
	 */
	public void pausePlayer() {

		_shouldbeReading = false;

		pause = true;

		_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play.png", 0.0f));

	}

	/**
	 * The first call turns page mode on; a call made while already in page mode sets
	 * _hasToAnimSceneView instead.
	 */
	public void switchPageScene() {

		if (!pageMode)
			pageMode = true;

		else
			// déjà en PageMode
			_hasToAnimSceneView = true;

		// puis dans tous les cas
		if (pageMode) {

			// Page mode pauses playback and wakes a waiting renderer so that the page view is
			// drawn.
			_shouldbeReading = false;
			pause = true;

			if (rendererIsWaiting) {
				((MainPlayerGL) getContext())._myRenderer.stopWaiting();
			}

			// Manual mode is cleared here before modeManuelOFF, because that method does not clear
			// the flag itself.
			if (modeManuel) {

				modeManuel = false;

				modeManuelOFF();
			}

			// The bar is shown if hidden; in page mode, resetMenuTimer below schedules no hide, so
			// the bar stays up.
			if (_isHidden)
				displayMenu();

			// Switches to page navigation icons and the play icon, matching the paused state.
			_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
				"com/ralvavan/playeranime/ressources/nextpage.png", 0f));
			_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
				"com/ralvavan/playeranime/ressources/previouspage.png", 0f));
			_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
				"com/ralvavan/playeranime/ressources/play.png", 0f));

			((MainPlayerGL) getContext())._GLSurfaceView.requestRender();
		}
		else {
			_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
				"com/ralvavan/playeranime/ressources/nextzone.png", 0f));
			_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(),
				"com/ralvavan/playeranime/ressources/previouszone.png", 0f));
		}
		// Always restarts the timer logic: it cancels the old timer, and schedules no new one
		// while in page mode.
		resetMenuTimer();
	}

	/**
	 * Redisplays the bar only if it is GONE, not while it is still fading out. It cancels any
	 * earlier timer and, outside page mode, schedules a hide after 3000 ms.
	 */
	public void resetMenuTimer() {

		if (getVisibility() == GONE) {

			displayMenu();

		}

		if (timer != null) {

			timer.cancel();

		}

		if (!pageMode) {

			// Each call creates a new Timer with its own thread; the cancel above ends the
			// previous one.
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					// The Timer task runs off the UI thread, so hideMenu is posted through the
					// activity's handler. If that handler is null, the hide is skipped.
					if (MainPlayerGL._myHandler != null) {

						MainPlayerGL._myHandler.post(new Runnable() {

							@Override
							public void run() {

								hideMenu();

							}
						});

					}

				}
			}, 3000L);

		}

	}

	/**
	 * INVISIBLE, unlike GONE, keeps the button's space, so the separators and the forward button
	 * keep their positions. The icon is reset to play.
	 */
	public void hidePlayButton() {

		if (_IBPlayPause != null) {

			_IBPlayPause.setVisibility(INVISIBLE);

			_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/play.png", 0.0f));

		}

	}

	/**
	 * Shows the play button again without changing its icon.
	 */
	public void showPlayButton() {

		_IBPlayPause.setVisibility(VISIBLE);

	}

	/**
	 * Restores the scene-mode icons and the pause icon without changing any state flags.
	 */
	public void confirmSceneMode() {
		_IBStepForward.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0f));
		_IBStepBack.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0f));
		_IBPlayPause.setImageDrawable(ResourceUtils.getDrawable(getContext(), getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0f));
	}
}

/*
 * Runs a simple drawing screen for an AveActionSimpleDraw received as a serializable intent extra.
 * onCreate builds the palette, then the draw description, then the UI, in that order: the
 * description reads the first palette color and the picker adapter needs the cell list. The
 * drawing element fills an event well beside a fixed-width vertical color list. Tapping a color
 * marks its cell selected and forwards the color to the drawing element on the internal channel.
 * An optional model image is loaded through a BitmapWrapper, whose callbacks turn the top-right
 * button that opens it in a popup on or off.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;

import java.util.ArrayList;
import java.util.List;

public class SimpleDrawActivity extends AQReportableActivity implements BitmapWrapper.BitmapWrapperListener {

    public static final String EXTRA_ACTION = "leDescription";
    /**
     * The same channel id is given to the description and to onColorChannelModified, so picker
     * changes reach the drawing element built here.
     */
    public static final int INTERNAL_CHANNEL = -1337; // Hardcoded channel id
    /**
     * Width of the color column in dp; onCreate lowers it to 60 on phones before buildUI converts
     * it to pixels.
     */
    public static int PICKER_SIZE = 80; // Picker size in dp

    private ListView _colorPicker;
    private List<ColorPickerCell> _colors;
    private AFGenAdapter<ColorPickerCell> _colorAdapter;
    private EventWellLayout _eventWell;
    private LEDraw _leDraw;
    private LEDrawDescription _leDescription;
    /**
     * Guards the one-time start sequence inside the global layout listener, which runs on every
     * layout pass.
     */
    private boolean _leStarted = false;
    private LinearLayout _contents;
    /**
     * Index of the selected palette cell; starting at 0 lets the first selectColorPickerCell(0)
     * deselect and reselect the same cell without harm.
     */
    private int _curColor = 0;
    private AveActionSimpleDraw _action;
    private ImageView _model, _showModel;
    private ArrowPopup _modelPopup;
    /**
     * Stays null when the action has no model, which onDestroy checks before destroying it.
     */
    private BitmapWrapper _modelWrapper = null;

    /**
     * Build the colors database for the activity
     */
    private void buildColors() {
        // Fill a default color palette if the action defines none
        if (_action.getColors().isEmpty()) {
            // Here are the default colors
            _action.getColors().add(Color.WHITE);
            _action.getColors().add(Color.BLACK);
            _action.getColors().add(Color.RED);
            _action.getColors().add(Color.BLUE);
            _action.getColors().add(Color.GREEN);
            _action.getColors().add(Color.YELLOW);
            _action.getColors().add(Color.rgb(255, 127, 0));
        }

        // Then wrap all colors of the action into picker cells
        _colors = new ArrayList<ColorPickerCell>();
        // One cell per color in list order, so picker position i is color index i.
        for (Integer color : _action.getColors()) {
            _colors.add(new ColorPickerCell(color));
        }
    }

    /**
     * Build the UI for the activity
     */
    private void buildUI() {
        _contents = new LinearLayout(this);
        _contents.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        _contents.setBackgroundColor(Color.WHITE);

         _eventWell = new EventWellLayout(this);
         LinearLayout.LayoutParams wellLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
         // Weight 1 lets the well take all width left after the fixed-width picker column.
         wellLp.weight = 1f;
         _eventWell.setLayoutParams(wellLp);
         
        _leDraw = new LEDraw(this);
        _leDraw.setLayoutElementDescription(_leDescription);
        _leDraw.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        _leDraw.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The bounds object is updated in place on each layout pass, so the drawing area
                // follows size changes.
                Constants.Rect bounds = _leDraw.getBounds();
                bounds.origin.x = _leDraw.getLeft();
                bounds.origin.y = _leDraw.getTop();
                bounds.size.width = _leDraw.getWidth();
                bounds.size.height = _leDraw.getHeight();
                // Activate draw only once and call onPreload, onLoad and onStart
                if (!_leStarted) {
                    // The brush drawable is set before the preload, load and start calls, and the
                    // whole sequence runs only on the first layout pass.
                    _leDraw.forceBrushRes(R.drawable.afdpreaderengine_simpledraw_brush);
                    _leDraw.onPreload();
                    _leDraw.onLoad();
                    _leDraw.onStart();
                    _leStarted = true;
                }
            }
        });
        // Touches reaching the well are forwarded to the drawing element through its listener.
        _eventWell.addViewToReceiveEvents(_leDraw.getEventWellListener());

        // Make up the color picker
        LinearLayout colorLayout = new LinearLayout(this);
        colorLayout.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(PICKER_SIZE),
                                                                  LinearLayout.LayoutParams.FILL_PARENT));
        colorLayout.setOrientation(LinearLayout.VERTICAL);

        // Place the show model button
        _showModel = new ImageView(this);
        FrameLayout.LayoutParams showLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                       Pixels.convertDipsToPixels(60));
        showLp.gravity = Gravity.TOP | Gravity.RIGHT;
        showLp.rightMargin = Pixels.convertDipsToPixels(20);
        showLp.topMargin = Pixels.convertDipsToPixels(20);
        _showModel.setLayoutParams(showLp);
        _showModel.setImageResource(R.drawable.afdpreaderengine_simpledraw_showmodel);

        // Build the popup
        _model = new ImageView(this);
        _modelPopup = new ArrowPopup(this);
        // The popup shows _model, but it opens only after onValidBitmap installs the button's
        // click listener.
        _modelPopup.setContentView(_model);

        // Make up the ListView
        // This describes a simple container where color items have same size
        _colorPicker = new ListView(this);
        _colorPicker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                   ViewGroup.LayoutParams.WRAP_CONTENT));
        // The adapter shares _colors, so setSelected on a cell plus notifyDataSetChanged redraws
        // the selection.
        _colorAdapter = new AFGenAdapter<ColorPickerCell>(this, _colors, ColorPickerCellItem.class);
        _colorPicker.setAdapter(_colorAdapter);
        // No selector or dividers: the selected state is shown by the cell itself.
        _colorPicker.setSelector(android.R.color.transparent);
        _colorPicker.setDivider(null);
        _colorPicker.setDividerHeight(0);
        _colorPicker.setFadingEdgeLength(25);
        _colorPicker.setVerticalFadingEdgeEnabled(true);
        _colorPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Select/deselect the the pickup cell
                selectColorPickerCell(position);
                // Notify the draw LE about color change
                _leDraw.onColorChannelModified(SimpleDrawActivity.INTERNAL_CHANNEL,
                                               _action.getColors().get(position));
            }
        });

        // Add everything together
        _eventWell.addView(_leDraw);
        // Added after the drawing element, so the button is drawn above it.
        _eventWell.addView(_showModel);
        colorLayout.addView(_colorPicker);

         _contents.addView(_eventWell);
        // The container is horizontal by default, so the picker column sits right of the well.
        _contents.addView(colorLayout);

        setContentView(_contents);
    }

    /**
     * Build a description for this activity
     */
    private void buildDescription() {
        _leDescription = new LEDrawDescription(SimpleDrawActivity.INTERNAL_CHANNEL,
                                               true,
                                               false,
                                               LEDrawDescription.Tool.BRUSH.getRawValue());
        // Index 0 always exists because buildColors fills the list when it is empty.
        _leDescription.setDefaultColor(_action.getColors().get(0));
        _leDescription.setPersistent(false);
        _leDescription.setUserInteractionEnable(true);

        // An overlay is added only when the action supplies one.
        if (_action.getOverlay() != null) {
            LEDrawDescription.Overlay overlay = _leDescription.new Overlay("__HI__", 50);
            overlay.setImage(_action.getOverlay());
            _leDescription.addOverlay(overlay);
        }

        // A fixed brush: size 32, step 5, full opacity, no scatter or angle variation.
        LEDrawDescription.Brush brush = _leDescription.new Brush();
        brush.setAngle(0);
        brush.setAngleScatter(0f);
        brush.setAngleTracked(false);
        brush.setAssisted(false);
        brush.setOpacity(1f);
        brush.setOpacityScatter(0f);
        brush.setScatteringRadius(0);
        brush.setSize(32);
        brush.setSizeScatter(0f);
        brush.setStep(5);
        _leDescription.setBrush(brush);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adapt column size to device we have here
        if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE) {
            PICKER_SIZE = 60;
        }

        // The intent must carry this extra: getExtras() is null for an intent without extras, and
        // the cast requires an AveActionSimpleDraw.
        _action = (AveActionSimpleDraw) getIntent().getExtras().getSerializable(EXTRA_ACTION);

        buildColors();
        buildDescription();
        buildUI();

        // Select the first color in the color picker
        selectColorPickerCell(0);

        // Load the graphical model for the draw layout element
        if (_action.getModel() != null) {
            _modelWrapper = new BitmapWrapper(this, _action.getModel().getAbsoluteFilePath(), this);
        }

        if (_modelWrapper != null) {
            // The result arrives through onValidBitmap or onInvalidBitmap on this activity.
            _modelWrapper.load();
        }
    }

    @Override
    public void onDestroy() {
        // Unload runs before destroy, mirroring the load and start order used on first layout.
        _leDraw.onUnload();
        _leDraw.onDestroy();

        if (_modelWrapper != null) {
            _modelWrapper.destroy();
        }

        super.onDestroy();
    }

    /**
     * Called by the UI to select a color at the given position in the adapter
     * 
     * @param pos Position in the data adapter
     */
    private void selectColorPickerCell(int pos) {
        // Deselect the last selected color
        ((ColorPickerCell) _colorAdapter.getItem(_curColor)).setSelected(false);
        // Select the new color
        ((ColorPickerCell) _colorAdapter.getItem(pos)).setSelected(true);
        _curColor = pos;
        _colorAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
        // Setup the image view and enable the show popup button
        _model.setImageBitmap(bitmap);
        // The button does nothing until a valid bitmap arrives.
        _showModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _modelPopup.show(_showModel);
            }
        });
    }
    
    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e) {
        // Clear the model image and disable any click
        // on the showModel button
        Log.d("SimpleDrawActivity", "Unable to load/unloaded model, showModel is disabled");
        _model.setImageResource(android.R.color.transparent);
        // Removing the listener makes the button inert again.
        _showModel.setOnClickListener(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation; the closing screen fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}

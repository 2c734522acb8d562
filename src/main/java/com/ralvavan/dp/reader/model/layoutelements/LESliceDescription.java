/*
 * Describes a slicing game element: string references named chronometer, score and model, the
 * source images, the slice orientation, a set of difficulty presets with one chosen by index, and
 * action lists for finish, score saved and loss. Integer and string codes from the parsed data are
 * turned into enums by the setOrientation, setSliceMode and setGameType overloads. The list
 * setters and add methods append to lists created with the object, so calling one twice
 * accumulates entries rather than replacing them.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class LESliceDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private String _chronometer;
    private String _score;
    private String _model;
    private List<FileSource> _images = new ArrayList<FileSource>();
    private SliceOrientation _orientation;

    /**
     * Index into _gameSettings used to pick the default preset. It is not checked against the list
     * size here, so callers must keep it within bounds.
     */
    private int _defaultSettingsIndex;
    private List<SliceGameSettings> _gameSettings = new ArrayList<SliceGameSettings>();

    List<AveActionDescription> _finishedActions = new ArrayList<AveActionDescription>();
    List<AveActionDescription> _didSaveScoreActions = new ArrayList<AveActionDescription>();

    List<AveActionDescription> _loseActions = new ArrayList<AveActionDescription>();

    public String getChronometer() {
        return _chronometer;
    }

    public void setChronometer(String chronometer) {
        this._chronometer = chronometer;
    }

    public String getScore() {
        return _score;
    }

    public void setScore(String score) {
        this._score = score;
    }

    public String getModel() {
        return _model;
    }

    public void setModel(String model) {
        this._model = model;
    }

    public List<FileSource> getImages() {
        return _images;
    }

    /**
     * Appends to the existing list rather than replacing it. A null argument throws
     * NullPointerException from addAll.
     */
    public void setImages(List<FileSource> images) {
        this._images.addAll(images);
    }

    public SliceOrientation getOrientation() {
        return _orientation;
    }

    public void setOrientation(SliceOrientation orientation) {
        this._orientation = orientation;
    }

    /**
     * Code 1 selects VERTICAL_SLICE. Every other value, including 0 and negatives, falls back to
     * HORIZONTAL_SLICE.
     */
    public void setOrientation(int orientation) {
        if (orientation == 1){
            setOrientation(SliceOrientation.VERTICAL_SLICE);
        } else {
            setOrientation(SliceOrientation.HORIZONTAL_SLICE);
        }
    }

    public int getDefaultSettingsIndex() {
        return _defaultSettingsIndex;
    }

    public void setDefaultSettingsIndex(int defaultSettingsIndex) {
        this._defaultSettingsIndex = defaultSettingsIndex;
    }

    public List<SliceGameSettings> getGameSettings() {
        return _gameSettings;
    }

    /**
     * Appends like setImages. Presets from a second call follow those of the first, so their
     * indexes continue from the earlier batch: two presets then three give indexes 0 to 4.
     */
    public void setGameSettings(List<SliceGameSettings> gameSettings) {
        this._gameSettings.addAll(gameSettings);
    }

    public List<AveActionDescription> getFinishedActions() {
        return _finishedActions;
    }

    /**
     * The finished, saved-score and lose action lists all append, keeping every call's actions in
     * call order.
     */
    public void addFinishedActions(List<AveActionDescription> actions) {
        _finishedActions.addAll(actions);
    }

    public List<AveActionDescription> getDidSaveScoreActions() {
        return _didSaveScoreActions;
    }

    public void addDidSaveScoreActions(List<AveActionDescription> actions) {
        _didSaveScoreActions.addAll(actions);
    }

    public void addLoseActions(List<AveActionDescription> actions) {
        _loseActions.addAll(actions);
    }

    public List<AveActionDescription> getLoseActions() {
        return _loseActions;
    }

    /**
     * Non-static inner class, so an instance can only be created through an enclosing
     * LESliceDescription. It holds one preset: base and maximum values for time scale, slice count
     * and image count, an iteration cap, a shuffle flag, a slice mode and a game type.
     */
    public class SliceGameSettings implements java.io.Serializable {

        private boolean _shuffleMode;
        private String _id;
        private int _iterationMax;
        private float _timeScale;
        private float _maxTimeScale;
        private int _sliceNumber;
        private int _maxSliceNumber;
        private int _imageCount;
        private int _maxImageCount;
        private GameType _type;
        private SliceMode _sliceMode;

        public boolean shouldShuffle() {
            return _shuffleMode;
        }

        public String getId() {
            return _id;
        }

        public void setId(String id) {
            this._id = id;
        }

        /**
         * Stores the value that getIterationMax returns, despite the different name.
         */
        public void setMaxGameIt(int maxGameIt) {
            this._iterationMax = maxGameIt;
        }

        public int getIterationMax() {
            return _iterationMax;
        }

        public float getTimeScale() {
            return _timeScale;
        }

        public void setTimeScale(float timeScale) {
            this._timeScale = timeScale;
        }

        public float getMaxTimeScale() {
            return _maxTimeScale;
        }

        public void setMaxTimeScale(float maxTimeScale) {
            this._maxTimeScale = maxTimeScale;
        }

        public int getSliceNumber() {
            return _sliceNumber;
        }

        public void setSliceNumber(int sliceNumber) {
            this._sliceNumber = sliceNumber;
        }

        public int getMaxSliceNumber() {
            return _maxSliceNumber;
        }

        public void setMaxSliceNumber(int maxSliceNumber) {
            this._maxSliceNumber = maxSliceNumber;
        }

        public SliceMode getSliceMode() {
            return _sliceMode;
        }

        /**
         * Maps 0 to RANDOM_SIZE and 1 to FIXED_SIZE. Any other value, for example 2 or -1, gives
         * PUZZLE_MODE.
         */
        public void setSliceMode(int sliceMode) {
            _sliceMode = (sliceMode == 0) ? SliceMode.RANDOM_SIZE : (sliceMode == 1) ? SliceMode.FIXED_SIZE : SliceMode.PUZZLE_MODE;
        }

        public int getImageCount() {
            return _imageCount;
        }

        public void setImageCount(int imageCount) {
            this._imageCount = imageCount;
        }

        public int getMaxImageCount() {
            return _maxImageCount;
        }

        public void setMaxImageCount(int maxImageCount) {
            this._maxImageCount = maxImageCount;
        }

        public GameType getGameType() {
            return _type;
        }

        /**
         * Only the exact key "local.gameSettingsSurvival" yields SLICE_SURVIVAL, and any other key
         * gives SLICE_SIMPLE. A null key throws NullPointerException because equals is called on
         * it.
         */
        public void setGameType(String gameTypeKey) {
            _type = (gameTypeKey.equals("local.gameSettingsSurvival")) ? GameType.SLICE_SURVIVAL : GameType.SLICE_SIMPLE;
        }

    }

    public enum SliceOrientation {

        VERTICAL_SLICE,
        HORIZONTAL_SLICE;

        public boolean isVertical() {
            return equals(VERTICAL_SLICE);
        }

    }

    public enum SliceMode {

        RANDOM_SIZE,
        FIXED_SIZE,
        PUZZLE_MODE;

        /**
         * True only for PUZZLE_MODE; random and fixed size both return false.
         */
        public boolean isPuzzle() {
            return equals(PUZZLE_MODE);
        }

    }

    public enum GameType {

        SLICE_SIMPLE,
        SLICE_SURVIVAL;

        public boolean isSurvival() {
            return equals(SLICE_SURVIVAL);
        }

    }

}

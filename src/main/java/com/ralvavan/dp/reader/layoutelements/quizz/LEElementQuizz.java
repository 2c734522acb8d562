/*
 * Layout element for one quiz question that hands the question's UI and logic to an
 * ILEElementQuiz, chosen by element type when the description is set. Quiz actions arrive through
 * the two executeGenAction methods. Most of them map to one delegate call, check and score replies
 * go back to the sending LEQuizz, and the identifier action is parsed asynchronously to set the
 * question's number. Taps, list clicks, preload, start and scaling are forwarded to the delegate,
 * and every such path first checks that a delegate exists.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.LEElementQuizFactory;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.List;
import java.util.Map;

/**
 * One question of a quiz ({@link LEQuizz}): holds the question of its element type (built by the
 * {@link LEElementQuizFactory}) and runs the quiz's actions on it: show, check, reset, save, load,
 * score.
 */
public class LEElementQuizz extends LayoutElement<LEElementQuizzDescription> implements IGenActionExecutor<Map<String, String>>, AdapterView.OnItemClickListener
{
    /**
     * This is null until setLayoutElementDescription receives an element type the factory can
     * build; every use checks for null, so without a delegate the element stays inert.
     */
    private ILEElementQuiz _leElementQuiz;
    /** Position of this question in its quiz, given by the quiz (elementQuizIdentifier). */
    private int _elementNumber;
    /**
     * The load action sets this to true and auto-load does not, so isLoadTouch tells the two
     * apart; nothing in this class resets it.
     */
    private boolean _loadTouch = false;
    /**
     * Same rule as _loadTouch, but for the save action and auto-save.
     */
    private boolean _saveTouch = false;

    /**
     * The element claims a gesture only for a confirmed single tap, and returns false for every
     * gesture end and scroll check.
     */
    private final LayoutElementEventWellListener<LEElementQuizz> _eventWellListener = new LayoutElementEventWellListener<LEElementQuizz>(this)
    {
        @Override
        public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction, Constants.Point point)
        {
            boolean result = super.beginGesture(gestureType, direction, point);
            // The tap is consumed only when the base listener accepted it and a delegate exists;
            // it then becomes a click on the question.
            if (result && gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed && _leElementQuiz != null)
            {
                _leElementQuiz.onLayoutElementClick();
                return true;
            }
            // Any other gesture reports false here, even one the base listener accepted.
            return false;
        }

        @Override
        public boolean endGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection direction)
        {
            return false;
        }

        @Override
        public boolean isHandledScroll(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection direction)
        {
            return false;
        }
    };

    public LEElementQuizz(Context context)
    {
        super(context);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);
        // A null type leaves any earlier delegate in place, while a non-null type replaces it with
        // whatever the factory returns, possibly null.
        String type = getLayoutElementDescription().getElementType();
        if (type != null)
        {
            _leElementQuiz = LEElementQuizFactory.getInstance().createLEElementQuiz(type, getContext(), this);
        }
        // buildUI runs on whichever delegate is current, so setting a description again with a
        // null type builds the previous delegate's UI a second time.
        if (_leElementQuiz != null)
        {
            _leElementQuiz.buildUI();
        }
    }

    public ILEElementQuiz getLEElementQuiz()
    {
        return _leElementQuiz;
    }

    public String getElementQuizId()
    {
        return getLayoutElementDescription().getElementQuizId();
    }

    /**
     * @return the identifier of this question in the quiz's statements: its position in the quiz
     */
    public String createElementIdentifier()
    {
        // For example, after an identifier action carrying number="3" this returns "3"; before any
        // such action it returns "0", the int default.
        return "" + _elementNumber;
    }

    /**
     * @return the text size of the question's style, else the given default
     */
    public float getTextSize(int defaultSize)
    {
        // A missing style or a size of zero or less falls back to the default: a style size of 18
        // gives 18.0, and a size of 0 with a default of 14 gives 14.0.
        if (getLayoutElementDescription().getTextStyle() != null && getLayoutElementDescription().getTextStyle().getTextSize() > 0)
        {
            return getLayoutElementDescription().getTextStyle().getTextSize();
        }
        return defaultSize;
    }

    public boolean isLoadTouch()
    {
        return _loadTouch;
    }

    public void setLoadTouch(boolean loadTouch)
    {
        _loadTouch = loadTouch;
    }

    public boolean isSaveTouch()
    {
        return _saveTouch;
    }

    public void setSaveTouch(boolean saveTouch)
    {
        _saveTouch = saveTouch;
    }

    // region actions of the quiz

    @Override
    public void executeGenAction(AveGenAction action)
    {
        // With no delegate, every action is dropped, including unknown names.
        if (_leElementQuiz == null)
        {
            return;
        }
        // Names are matched with equals against the LEQuizz constants, so matching is
        // case-sensitive and unknown names do nothing.
        String name = action.getActionName();
        if (LEQuizz.GEN_ACTION_TYPE_SHOW.equals(name))
        {
            _leElementQuiz.showAnswer();
        }
        else if (LEQuizz.GEN_ACTION_TYPE_RESET.equals(name) || LEQuizz.GEN_ACTION_TYPE_RESET_SELECTION.equals(name))
        {
            _leElementQuiz.resetState();
        }
        else if (LEQuizz.GEN_ACTION_TYPE_LOAD.equals(name))
        {
            // The flag is raised before restoreState, so it is already true while the restore
            // runs.
            _loadTouch = true;
            _leElementQuiz.restoreState();
        }
        else if (LEQuizz.GEN_ACTION_TYPE_AUTO_LOAD.equals(name))
        {
            // Auto-load and auto-save call the same delegate methods but leave the touch flags
            // unchanged.
            _leElementQuiz.restoreState();
        }
        else if (LEQuizz.GEN_ACTION_TYPE_SAVE.equals(name))
        {
            _saveTouch = true;
            _leElementQuiz.saveState();
        }
        else if (LEQuizz.GEN_ACTION_TYPE_AUTO_SAVE.equals(name))
        {
            _leElementQuiz.saveState();
        }
        else if (LEQuizz.GEN_ACTION_TYPE_STOP_EDITION.equals(name))
        {
            // Stop-edition calls the delegate's own executeGenAction, which takes no arguments.
            _leElementQuiz.executeGenAction();
        }
    }

    /**
     * The quiz sends check and getScore with itself as sender; the results go back to it.
     */
    @Override
    public void executeGenAction(View sender, final AveGenAction action)
    {
        String name = action.getActionName();
        // The answer is always checked first; the result is reported only when the sender is an
        // LEQuizz, so with any other sender the check happens without a reply.
        if (LEQuizz.GEN_ACTION_TYPE_CHECK.equals(name))
        {
            if (_leElementQuiz != null)
            {
                _leElementQuiz.checkAnswer();
                if (sender instanceof LEQuizz)
                {
                    _leElementQuiz.sendCheckResult((LEQuizz) sender);
                }
            }
        }
        else if (LEQuizz.GEN_ACTION_TYPE_GETSCORE.equals(name))
        {
            // The score is sent only when both a delegate and an LEQuizz sender exist; otherwise
            // nothing happens.
            if (_leElementQuiz != null && sender instanceof LEQuizz)
            {
                _leElementQuiz.sendScoreToSubmit((LEQuizz) sender);
            }
        }
        else if (LEQuizz.GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER.equals(name))
        {
            // Parsing is started from a Runnable posted to _handler, so this call returns before
            // the number is known; the parsed maps arrive later in executeGenericParserResult
            // through the executor set below.
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    GenActionDataParser parser = new GenActionDataParser(action);
                    parser.setIGenActionExecutor(LEElementQuizz.this);
                    parser.execute();
                }
            });
        }
        else
        {
            // Every other name falls through to the overload without a sender, which does its own
            // delegate check.
            executeGenAction(action);
        }
    }

    @Override
    public void executeGenericParserResult(AveGenAction action, List<Map<String, String>> results)
    {
        // Only the identifier action's first actionData map counts; for example, an action element
        // with actionData number="4" sets _elementNumber to 4, and results of other actions are
        // ignored.
        if (LEQuizz.GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER.equals(action.getActionName()) && results != null && !results.isEmpty())
        {
            String number = results.get(0).get("number");
            // When the number attribute is missing, the previous number stays.
            if (number != null)
            {
                _elementNumber = Integer.parseInt(number);
            }
        }
    }

    // endregion

    /**
     * A choice picked in the question's list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (_leElementQuiz != null)
        {
            _leElementQuiz.onItemClick(position);
        }
    }

    // region life cycle

    @Override
    public void onPreload()
    {
        // Preloading the delegate is the whole load step, so the content state is marked Loaded at
        // once, even when no delegate exists.
        if (_leElementQuiz != null)
        {
            _leElementQuiz.onPreload();
        }
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad()
    {
    }

    @Override
    public void onStart()
    {
        if (_leElementQuiz != null)
        {
            _leElementQuiz.onStart();
        }
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onUnload()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void setFactorScale(double factor)
    {
        // The base scale is applied first, then the delegate gets the factor along with this
        // element's _handler.
        super.setFactorScale(factor);
        if (_leElementQuiz != null)
        {
            _leElementQuiz.setFactorScale(_handler, factor);
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        // Always the same listener instance, created with the element.
        return _eventWellListener;
    }

    @Override
    protected long onComputeMemorySize()
    {
        return 0;
    }

    // endregion
}

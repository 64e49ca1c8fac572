/*
 * Runs a timed multiple-choice quiz screen whose settings come from the screen JSON and whose
 * questions come from a cached file, a download, a bundled asset or the screen's own childItems.
 * onCreateView reads the settings and wires twenty answer buttons to answerClick. onResume loads
 * the questions, and parseScreenData passes them to startQuiz, which resets the counters and calls
 * showNextQuestion. A click scores the answer, clears allowNext, advances currentQuestion and
 * posts mDelayTask, which later shows the next question, either directly or after an explanation
 * dialog. Past the last question, endQuiz sets quizIsComplete and relabels four buttons that
 * answerClick then handles as finish actions.
 */
package com.minonor;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits screenData, fragmentName, showProgress, hideProgress, showAlert and loadScreenObject
 * from BT_fragment, since none of them is declared here. Most state lives in fields because the
 * click listeners, handlers, download worker and dialog all call back into this instance rather
 * than passing values along.
 */
public class NAD_advanced_quiz extends BT_fragment {

    public boolean didCreate = false;
    /**
     * Written by DownloadScreenDataWorker on its own thread, then read by
     * downloadScreenDataHandler when it handles the worker's message. The write comes before the
     * message is sent, so the handler sees the new text. An empty value at that point is reported
     * as a download error.
     */
    private String JSONData = "";
    /**
     * Questions in the order they are asked, indexed by currentQuestion. parseScreenData fills it
     * with every parsed item. When randomizing, startQuiz replaces it with the first
     * quizNumberOfQuestions entries of the shuffled questionPool, for example 10 of 30.
     */
    private ArrayList < BT_item > childItems = null;


    //=====================================
    // Declare UI objects
    //====================================

    public TextView txtTimer;
    /**
     * Shows totalScore while questions are asked and the text Quiz Complete once endQuiz runs.
     */
    public TextView txtScore;
    /**
     * Shows the position as "n of total", set by showNextQuestion and cleared when the quiz ends.
     */
    public TextView questionNumberLabel;
    /**
     * Holds the timer, score and question-number labels; startQuiz removes it with GONE when all
     * three are switched off.
     */
    public RelativeLayout topBox;

    /**
     * Fixed list of twenty answer-button ids. Position i here is position i in buttonArray, and
     * endQuiz and answerClick rely on positions 0 to 3 as the Try Again, Continue, Quit and Share
     * buttons.
     */
    private static final int[] idArray;
    /**
     * Built in onCreateView from idArray. Every loop over it runs to idArray.length, while answer
     * text only goes to the first numberOfAnswerBoxes entries.
     */
    public Button[] buttonArray = null;
    private boolean didInit = false;
    private boolean didFinishOnce = false;

    // image view
    public ImageView questionImageView;

    // question label
    public TextView questionTextView;

    // button panel
    public RelativeLayout btnPanel;

    // main visible panel
    public RelativeLayout mainView;

    //scroll view
    public ScrollView scrollView;
    private boolean disableVerticalScrollBar;

    //question panel
    public RelativeLayout questionPanel;

    //streak
    public int numberRight;
    public int numberWrong;
    /**
     * Count of correct answers in a row, capped at 10 and reset to 0 by a wrong answer.
     */
    public int numberStreak;

    //timer values
    public int totalSeconds;
    /**
     * Grows by quizPointsPerAnswer for each correct answer; startQuiz resets it, and endQuiz
     * compares it with quizRewardIfPointsOver.
     */
    public int totalScore;
    /**
     * Wall-clock milliseconds at which the timer started. startQuiz sets it, and showNextQuestion
     * sets it again when enableResetTimer is on. The timer handler and endQuiz subtract it from
     * the current time.
     */
    public Long startTime;

    // navBar
    public String navBarTitleText;

    //show image
    private boolean isThereAnImage;

    //question variables
    public int currentQuestion;
    /**
     * 1 while the shown question accepts an answer. answerClick sets it to 0 on the first valid
     * tap, and showNextQuestion sets it back to 1, so taps during the delay are ignored.
     */
    public int allowNext;
    /**
     * 0 while questions are being asked and 1 after endQuiz. It switches answerClick from scoring
     * answers to handling the finish buttons, and startQuiz sets it back to 0.
     */
    public int quizIsComplete;
    public String quizResultMessage;
    /**
     * Every parsed question. startQuiz shuffles and samples from it when randomizing; otherwise
     * childItems is used as parsed.
     */
    public ArrayList < BT_item > questionPool;
    private String dataURL = "";
    private String saveAsFileName = "";
    /**
     * 0 or less from the config means ask all questions. parseScreenData also lowers it to the
     * pool size: with 6 questions parsed, a setting of 10 becomes 6 and a setting of 4 stays 4.
     */
    private int quizNumberOfQuestions = 0;
    /**
     * Seconds between an answer and the next question. It also serves as the start offset of the
     * fade-out animations, and answerClick replaces any value above 10 with 2.
     */
    private int quizQuestionDelay = 0;
    private boolean quizRandomizeQuestions = false;
    /**
     * Added to totalScore for each correct answer, so with 3 points per answer, 4 correct answers
     * give 12.
     */
    private int quizPointsPerAnswer = 0;
    /**
     * Both alignments come from the single text_just key. startQuiz left-aligns only for the exact
     * value left and centers everything else.
     */
    public String questionTextAlignment = "";
    public String answerTextAlignment = "";
    /**
     * When set, answerClick paints the button whose text equals the correct answer with
     * quizButtonColorCorrect. quizShowIncorrectAnswers likewise paints a wrong pick with
     * quizButtonColorIncorrect, and showNextQuestion restores the answers color.
     */
    private boolean quizShowCorrectAnswers = false;
    private boolean quizShowIncorrectAnswers = false;

    //screens
    private String quizFinishScreenItemId = "";
    /**
     * answerClick picks the next screen by the item ids. The nicknames are read and written to the
     * debug log.
     */
    private String quizFinishScreenNickname = "";
    private String quizRewardScreenNickname = "";
    private String quizRewardScreenItemId = "";
    /**
     * Compared with >=, so a threshold of 5 rewards a score of exactly 5. The reward also needs a
     * non-empty quizRewardScreenItemId.
     */
    private int quizRewardIfPointsOver = 0;

    // sound effects
    private String quizSoundEffectFileNameCorrect = "";
    private String quizSoundEffectFileNameIncorrect = "";
    private String quizSoundEffectFileNameFinished = "";
    private String quizSoundEffectFileNameReward = "";
    /**
     * Created by setupQuizSounds on each resume, then released and set to null by killQuizSounds.
     * For that reason every start() call on them checks for null first.
     */
    public MediaPlayer soundPlayerCorrect;
    public MediaPlayer soundPlayerIncorrect;
    public MediaPlayer soundPlayerFinished;
    public MediaPlayer soundPlayerReward;

    //network location to send quiz results
    private String sendResultsToURL = "";

    //image 
    private int quizImageCornerRadius = 0;



    //text font colors
    private String quizFontColorQuestions = "";
    /**
     * Hex color strings handed to BT_color.getColorFromHexString; the defaults come from
     * getBTVariables.
     */
    private String quizFontColorAnswers = "";
    private String quizQuestionBackgroundColor = "";
    private String quizButtonColorAnswers = "";
    private String quizButtonColorCorrect = "";
    private String quizButtonColorIncorrect = "";

    //fonts
    private int quizTopBarFontSizeSmallDevice = 0;
    /**
     * Small and large values are chosen by getIsLargeDevice in onCreateView. setTextSize takes
     * them as scaled pixels.
     */
    private int quizQuestionFontSizeSmallDevice = 0;
    private int quizButtonFontSizeSmallDevice = 0;
    private int quizTopBarFontSizeLargeDevice = 0;
    private int quizQuestionFontSizeLargeDevice = 0;
    private int quizButtonFontSizeLargeDevice = 0;
    private int quizQuestionFontSize = 0;
    private int quizAnswerFontSize = 0;

    //top bar colors
    private String topBarBackgroundColor = ""; //top bar should use this color unless it is hidden

    //timer and score

    private boolean quizShowScore = true;
    private String quizFontColorScore = "";
    private boolean showQuestionNumber = true;
    private boolean quizShowTimer = true;
    private String quizFontColorTimer = "";
    private String quizFontColorQuestionNumber = "";
    /**
     * When on, showNextQuestion restarts startTime on each call, so the timer counts from the
     * current question rather than from the start of the quiz.
     */
    private boolean enableResetTimer = false;

    //share values

    public double passing_mark = 0.00d;

    //email
    private boolean enableEmail = false;
    public String emailSubject = "";
    public String emailMessage = "";
    public String appendedString = "";

    //andy
    private boolean enableShareViaAndy = false;
    /**
     * Appended to the results text, each on its own line, by shareScore. enableShareViaAndy
     * decides in endQuiz whether the Share Score button appears.
     */
    private String andyText = "";
    private String andyURL = "";



    //FB
    private boolean enableFB = false;
    public String fbText = "";
    public String fbLocalImageName = "";
    public String fbImageURL = "";
    public String fbURL = "";

    //twitter
    private boolean enableTwitter = false;
    public String twtText = "";
    public String twtImage = "";
    public String twtImageURL = "";
    public String twtURL = "";

    private boolean enableEmailDev = false;
    public String devEmailAddress = "";

    //answer boxes and explanation screen
    private int numberOfAnswerBoxes = 0;
    /**
     * Belongs to a single question: showNextQuestion sets it from exp_screen_enable. mDelayTask
     * reads it before the next showNextQuestion call, so it still describes the question just
     * answered.
     */
    private boolean enableExplanationScreen = false;
    public String explanationScreenTransitionType = "";
    public String explanationScreenNickname = "";
    /**
     * Read by showBigAlert to find the screen to load; refreshed only for questions that enable
     * their explanation.
     */
    public String explanationScreenItemId = "";
    /**
     * Refreshed only when the question enables its explanation, and mDelayTask reads it only in
     * that case. An empty text skips the dialog.
     */
    public String explanationText = "";
    /**
     * True when the screen sets number_of_answers above 0, which then applies to every question.
     * When false, showNextQuestion reads number_of_answers from each question, with 4 as the
     * default.
     */
    public boolean globalNumberOfAnswers = true;

    //quiz complete results
    private String results = "";
    /**
     * Limits the explanation dialog to wrong answers; correct answers then advance without it.
     */
    private boolean enableWrongAnswerExplanation = false;
    /**
     * Set on each click that gets past the allowNext guard, and read by mDelayTask to choose
     * between the dialog and the next question.
     */
    boolean isCorrect = true;
    /**
     * Adds a percentage and a Passed or Failed line to the results in endQuiz.
     */
    private boolean enablePassingScore = false;

    /**
     * getBTVariables overwrites this initial true with the value of disable_vert_scroll_bar, which
     * only "1" turns on.
     */
    private boolean disableScrollBar = true;

    static {
        // The order of these ids sets each button's position in buttonArray, and therefore which
        // button serves as Try Again, Continue, Quit or Share after the quiz.
        idArray = new int[] {
                R.id.answer_1_Button,
                R.id.answer_2_Button,
                R.id.answer_3_Button,
                R.id.answer_4_Button,
                R.id.answer_5_Button,
                R.id.answer_6_Button,
                R.id.answer_7_Button,
                R.id.answer_8_Button,
                R.id.answer_9_Button,
                R.id.answer_10_Button,
                R.id.answer_11_Button,
                R.id.answer_12_Button,
                R.id.answer_13_Button,
                R.id.answer_14_Button,
                R.id.answer_15_Button,
                R.id.answer_16_Button,
                R.id.answer_17_Button,
                R.id.answer_18_Button,
                R.id.answer_19_Button,
                R.id.answer_20_Button
        };

    }


    /**
     * getBTVariables has to run before anything else here, since the colors, sizes and
     * answer-count mode applied below are read from its fields. The views end up hidden, and
     * onResume fills them once questions are loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\" itemNickname: \"" + screenData.getItemNickname() + "\"");
        // attachToRoot is false because the returned view is added to the container by the
        // fragment framework.
        View thisScreensView = inflater.inflate(R.layout.nad_advanced_quiz, container, false);


        //get variables from screenData.getJsonObject() and assign them to script variables
        getBTVariables();
        // The interstitial ad is requested here so it has time to load. endQuiz shows it only if
        // it reports isLoaded by then.
        interstitial = new InterstitialAd(minonor_appDelegate.getContext());
        interstitial.setAdUnitId(getString(R.string.admob_fullscreen));
        interstitial.loadAd(new AdRequest.Builder().build());
        // Gives childItems an empty list before any parse, so reads of its size before loading
        // find 0 rather than null.
        childItems = new ArrayList < BT_item > ();
        // Cache name keyed by the screen's item id. onResume reads this file first, and
        // DownloadScreenDataWorker writes to it.
        saveAsFileName = screenData.getItemId() + "_screenData.txt";
        // no data URL, so delete any previously downloaded file
        if (dataURL.length() < 1) {
            // Without a dataURL, an old cached copy would still win in onResume, which checks the
            // cache before anything else, so the copy is removed and the screen's own childItems
            // are used.
            BT_fileManager.deleteFile(saveAsFileName);
        }

        scrollView = thisScreensView.findViewById(R.id.scrollView);
        //question image
        questionImageView = thisScreensView.findViewById(R.id.questionImage);
        questionImageView.setVisibility(View.GONE);
        //question text
        questionTextView = thisScreensView.findViewById(R.id.questionText);
        //top bar labels
        txtTimer = thisScreensView.findViewById(R.id.timerView);
        txtScore = thisScreensView.findViewById(R.id.scoreView);
        topBox = thisScreensView.findViewById(R.id.topView);
        questionNumberLabel = thisScreensView.findViewById(R.id.questionNumberLabel);
        //set properties that have been set from designer form

        //font colors
        questionTextView.setTextColor(BT_color.getColorFromHexString(quizFontColorQuestions));
        txtTimer.setTextColor(BT_color.getColorFromHexString(quizFontColorTimer));
        txtScore.setTextColor(BT_color.getColorFromHexString(quizFontColorScore));
        questionNumberLabel.setTextColor(BT_color.getColorFromHexString(quizFontColorQuestionNumber));
        //background colors
        topBox.setBackgroundColor(BT_color.getColorFromHexString(topBarBackgroundColor));
        // The question text gets its own background color; the top bar takes
        // topBarBackgroundColor.
        questionTextView.setBackgroundColor(BT_color.getColorFromHexString(quizQuestionBackgroundColor));
        questionTextView.setTextColor(BT_color.getColorFromHexString(quizFontColorQuestions));

        // label that shows question
        questionTextView.setText("Question Text");
        //button panel
        btnPanel = thisScreensView.findViewById(R.id.answerView);
        // make items not visible until entering question mode
        topBox.setVisibility(View.INVISIBLE);
        // These stay hidden until startQuiz and showNextQuestion fade them in.
        btnPanel.setVisibility(View.INVISIBLE);
        questionImageView.setVisibility(View.INVISIBLE);
        questionTextView.setVisibility(View.INVISIBLE);
        BT_debugger.showIt("idArray.length : " + idArray.length);
        // Array of Choice Buttons
        buttonArray = new Button[idArray.length];
        //init the button array and set pointers to assign action function to them
        for (int i = 0; i < idArray.length; i++) {
            // Each button comes from the inflated layout, so the layout must contain all twenty
            // ids.
            buttonArray[i] = thisScreensView.findViewById(idArray[i]);
            // Every button calls answerClick, both for answers and for the finish-screen actions,
            // and answerClick tells the two cases apart with quizIsComplete.
            buttonArray[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    answerClick(v);
                }
            });
            //set custom colors
            buttonArray[i].setTextColor(BT_color.getColorFromHexString(quizFontColorAnswers));
            // This answers color is also the reset color that showNextQuestion applies before
            // every question.
            buttonArray[i].setBackgroundColor(BT_color.getColorFromHexString(quizButtonColorAnswers));
            //set custom fonts here
            if (minonor_appDelegate.rootApp.getRootDevice().getIsLargeDevice()) {
                // Large-device sizes apply when getIsLargeDevice is true; for example, with the
                // defaults, answer buttons get 20 instead of 18.
                buttonArray[i].setTextSize(quizButtonFontSizeLargeDevice);
            }
            else {
                buttonArray[i].setTextSize(quizButtonFontSizeSmallDevice);

            }
        }
        // The top bar labels share one size, and the question text gets its own, each picked by
        // device class.
        if (minonor_appDelegate.rootApp.getRootDevice().getIsLargeDevice()) {
            questionTextView.setTextSize(quizQuestionFontSizeLargeDevice);
            txtTimer.setTextSize(quizTopBarFontSizeLargeDevice);
            txtScore.setTextSize(quizTopBarFontSizeLargeDevice);
            questionNumberLabel.setTextSize(quizTopBarFontSizeLargeDevice);
        }
        else {
            questionTextView.setTextSize(quizQuestionFontSizeSmallDevice);
            txtTimer.setTextSize(quizTopBarFontSizeSmallDevice);
            txtScore.setTextSize(quizTopBarFontSizeSmallDevice);
            questionNumberLabel.setTextSize(quizTopBarFontSizeSmallDevice);
        }
        // With a screen-wide count above 0, the count stays fixed for every question; otherwise
        // showNextQuestion reads it per question.
        if (numberOfAnswerBoxes > 0) {
            globalNumberOfAnswers = true;
        }
        else {
            globalNumberOfAnswers = false;
        }
        // Only hides the vertical scroll bar; scrolling itself is unchanged.
        if (disableScrollBar) {
            scrollView.setVerticalScrollBarEnabled(false);
        }

        // Marks that views and buttons exist, which the loading steps in onResume depend on.
        didCreate = true;

        // ultimately, return the fragment view
        return thisScreensView;

    }

    /**
     * Copies every setting from the screen JSON into fields, using the defaults shown when a key
     * is missing. Numbers go through Integer.parseInt, so a value such as "2.5" throws
     * NumberFormatException, which nothing here catches.
     */
    private void getBTVariables() {
        dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "");
        // main configuration variables
        numberOfAnswerBoxes = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "number_of_answers", "0"));
        // 0 means use every parsed question; parseScreenData resolves this.
        quizNumberOfQuestions = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "number_of_questions", "0"));
        // In seconds; the default of 2 gives a 2000 ms wait in answerClick.
        quizQuestionDelay = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "delay_between_questions", "2"));
        if (BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "randomize_question_order", "1").equals("1")) {
            quizRandomizeQuestions = true;
        } else {
            quizRandomizeQuestions = false;
        }
        quizRandomizeQuestions = getBTBool("randomize_question_order", "0");
        // Points are whole numbers added per correct answer.
        quizPointsPerAnswer = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "points_per", "1"));
        // Questions and answers share this key, so they are always aligned the same way.
        questionTextAlignment = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "text_just", "");
        answerTextAlignment = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "text_just", "");
        quizShowCorrectAnswers = getBTBool("show_correct_answers", "0");
        quizShowIncorrectAnswers = getBTBool("show_incorrect_answers", "0");

        //screens
        quizFinishScreenNickname = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "finished_screen_nickname", "");
        // Read from finishedScreenId, which answerClick uses when it is longer than one character
        // and no reward applies.
        quizFinishScreenItemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "finishedScreenId", "");
        quizRewardScreenNickname = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "reward_screen_nickname", "");
        // The reward screen's item id comes from the reward_screen_nicknameID key.
        quizRewardScreenItemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "reward_screen_nicknameID", "");
        // When show_reward is unset, the threshold is Integer.MAX_VALUE. Only a total
        // score of that size would then earn the reward.
        quizRewardIfPointsOver = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "show_reward", Integer.toString(Integer.MAX_VALUE)));

        //sound effects
        quizSoundEffectFileNameCorrect = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "correct_sound", "");
        // File names inside the BT_Audio assets folder. setupQuizSounds skips names of one
        // character or less, as well as assets that do not exist.
        quizSoundEffectFileNameIncorrect = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "incorrect_sound", "");
        quizSoundEffectFileNameFinished = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "sound_effect_finished", "");
        quizSoundEffectFileNameReward = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "sound_effect_reward", "");
        //FONT COLORS
        quizFontColorQuestions = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_color_question", "#000000");
        // Hex strings; the defaults give black text on white backgrounds, with green and red for
        // correct and incorrect answers.
        quizFontColorAnswers = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_color_answers", "#000000");
        quizQuestionBackgroundColor = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "question_background_color", "#FFFFFF");
        quizButtonColorAnswers = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "button_color_answers", "#FFFFFF");
        quizButtonColorCorrect = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "button_color_correct", "#00FF00");
        quizButtonColorIncorrect = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "button_color_incorrect", "#FF0000");
        //FONT SIZES
        quizTopBarFontSizeSmallDevice = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_size_topbar_small", "14"));
        // Defaults for small devices: 14 for the top bar, 25 for questions and 18 for answers.
        quizQuestionFontSizeSmallDevice = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_size_questions_small", "25"));
        quizButtonFontSizeSmallDevice = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_size_answers_small", "18"));
        quizTopBarFontSizeLargeDevice = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_size_topbar_large", "20"));
        quizQuestionFontSizeLargeDevice = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_size_questions_large", "30"));
        quizButtonFontSizeLargeDevice = Integer.parseInt(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_size_answers_large", "20"));
        //top bar color
        topBarBackgroundColor = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "topBar_backg_color", "#FFFFFF");
        //timer and score
        quizShowScore = getBTBool("show_score_box", "1");

        quizFontColorScore = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_color_score", "#000000");
        quizFontColorQuestionNumber = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_color_question_number", "#000000");
        // With the timer hidden the clock still runs, because endQuiz reports the elapsed time;
        // the handler just writes an empty string.
        quizShowTimer = getBTBool("show_timer", "1");
        showQuestionNumber = getBTBool("show_questionNumber", "1");
        quizFontColorTimer = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "font_color_timer", "#000000");
        enableResetTimer = getBTBool("reset_timer", "0");
        //share values
        passing_mark = Double.parseDouble(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "passing_score", "90"));
        //email
        enableEmail = getBTBool("share_via_email", "false");
        emailSubject = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "emailScoreSubject", "");
        emailMessage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "emailScoreMessage", "");
        //fb
        enableFB = getBTBool("share_via_tmFB", "false");
        fbText = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "tmFBText", "");
        fbLocalImageName = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "tmFBImageName", "");
        fbImageURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "tmFBImageURL", "");
        fbURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "tmFBURL", "");
        //andy
        enableShareViaAndy = getBTBool("enableShareViaAndy", "false");
        andyText = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "andyText", "");
        andyURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "andyURL", "");
        //twitter
        enableTwitter = getBTBool("share_via_tmTWT", "false");
        twtText = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "tmTWTText", "");
        twtImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "tmTWTImageName", "");
        twtImageURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "tmTWTImageURL", "");
        twtURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "tmTWTURL", "");

        //explanation screen and passing score

        explanationScreenTransitionType = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "exp_transition_type", "");
        enableWrongAnswerExplanation = getBTBool("enableWrongAnswerExplanation", "false");
        enablePassingScore = getBTBool("enablePassingScore", "false");


        disableScrollBar = getBTBool("disable_vert_scroll_bar", "false");


        // Logging comes last so it shows the final values, defaults included.
        checkBTVars();

    }

    /**
     * Writes every loaded setting to BT_debugger and changes no state.
     */
    private void checkBTVars() {
        BT_debugger.showIt("Quiz number of answer boxes: " + numberOfAnswerBoxes);
        BT_debugger.showIt("Quiz number of questions : " + quizNumberOfQuestions);
        BT_debugger.showIt("Quiz Question Delay : " + quizQuestionDelay);

        BT_debugger.showIt("Quiz Randomize questions : " + quizRandomizeQuestions);

        BT_debugger.showIt("Points Per Answer : " + quizPointsPerAnswer);

        BT_debugger.showIt("Question Text Alignment : " + questionTextAlignment);
        BT_debugger.showIt("Show Correct Answers : " + quizShowCorrectAnswers);
        BT_debugger.showIt("Show Incorrect Answers : " + quizShowIncorrectAnswers);

        //screens 
        BT_debugger.showIt("Finished Screen Nickname : " + quizFinishScreenNickname);
        BT_debugger.showIt("Finished Screen Item ID : " + quizFinishScreenItemId);
        BT_debugger.showIt("Reward Screen Nickname : " + quizRewardScreenNickname);
        BT_debugger.showIt("Reward Screen Item ID " + quizRewardScreenItemId);
        BT_debugger.showIt("Reward if points over : " + quizRewardIfPointsOver);
        //Sound effects
        BT_debugger.showIt("Sound Effect Correct : " + quizSoundEffectFileNameCorrect);
        BT_debugger.showIt("Sound Effect Incorrect : " + quizSoundEffectFileNameIncorrect);
        BT_debugger.showIt("Sound Effect Finished : " + quizSoundEffectFileNameFinished);
        BT_debugger.showIt("Sound Effect Reward : " + quizSoundEffectFileNameReward);
        //text color
        BT_debugger.showIt("Font Color Question : " + quizFontColorQuestions);
        BT_debugger.showIt("Font Color Answers : " + quizFontColorAnswers);
        BT_debugger.showIt("Background Color : " + quizQuestionBackgroundColor);

        BT_debugger.showIt("Botton Color Answers : " + quizButtonColorAnswers);
        BT_debugger.showIt("Button color correct : " + quizButtonColorCorrect);
        BT_debugger.showIt("Button color incorrect : " + quizButtonColorIncorrect);

        //text fonts 
        BT_debugger.showIt("Font Size top bar small: " + quizTopBarFontSizeSmallDevice);
        BT_debugger.showIt("Font Size Question Small : " + quizQuestionFontSizeSmallDevice);
        BT_debugger.showIt("Font Size Answer Btn Small : " + quizButtonFontSizeSmallDevice);


        BT_debugger.showIt("Font Size Top Bar large : " + quizTopBarFontSizeLargeDevice);
        BT_debugger.showIt("Font Size Question Large : " + quizQuestionFontSizeLargeDevice);
        BT_debugger.showIt("Font Size Answer Btn Large : " + quizButtonFontSizeLargeDevice);
        BT_debugger.showIt("Top Bar Background Color : " + topBarBackgroundColor);
        BT_debugger.showIt("Show Score Box : " + quizShowScore);
        BT_debugger.showIt("Font Color Score : " + quizFontColorScore);
        BT_debugger.showIt("Font Color timer : " + quizFontColorTimer);
        BT_debugger.showIt("Font Color Question Number : " + quizFontColorQuestionNumber);
        BT_debugger.showIt("Enable Reset Timer : " + enableResetTimer);

        //share 
        BT_debugger.showIt("Passing Mark Percent : " + passing_mark);
        //email
        BT_debugger.showIt("Enable Email : " + enableEmail);
        BT_debugger.showIt("Email Subject : " + emailSubject);
        BT_debugger.showIt("Email Message : " + emailMessage);
        //FACEBOOK
        BT_debugger.showIt("Enable Facebook : " + enableFB);
        BT_debugger.showIt("Facebook text : " + fbText);
        BT_debugger.showIt("Facebook local image name : " + fbLocalImageName);
        BT_debugger.showIt("Facebook image url : " + fbImageURL);
        BT_debugger.showIt("Facebook URL : " + fbURL);
        //Twitter
        BT_debugger.showIt("Enable Twitter Sharing : " + enableTwitter);
        BT_debugger.showIt("Twitter Text : " + twtText);
        BT_debugger.showIt("Twitter Image : " + twtImage);
        BT_debugger.showIt("Twitter Image URL : " + twtImageURL);
        BT_debugger.showIt("Twitter URL : " + twtURL);
        BT_debugger.showIt("Explanation Screen Transition Type : " + explanationScreenTransitionType);
        BT_debugger.showIt("Enable Passing Score : " + enablePassingScore);
        BT_debugger.showIt("Show question number : " + showQuestionNumber);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Each resume reloads the questions, and every load path that parses ends in startQuiz, so
     * returning to this screen begins the quiz again from the first question.
     */
    @Override
    public void onResume() {
        BT_debugger.showIt(fragmentName + ":onResume");
        super.onResume();
        // onPause releases the sound players, so each resume sets them up again.
        setupQuizSounds();
        // Sources are tried in this order: cached file, then a web URL, then a bundled asset named
        // by dataURL, and finally the screen's own childItems when there is no dataURL.
        if (saveAsFileName.length() > 1) {
            if (BT_fileManager.doesCachedFileExist(saveAsFileName)) {
                String parseData = BT_fileManager.readTextFileFromCache(saveAsFileName);
                parseScreenData(parseData);
            } else {
                if (dataURL.length() > 1) {
                    // Only the first three characters are compared, so both http and https URLs
                    // download; any other value is treated as an asset file name.
                    if (dataURL.substring(0, 3).equals("htt")) {
                        //run this in thread
                        refreshScreenData();
                    }
                    else {
                        // A dataURL naming an asset that does not exist loads nothing and shows no
                        // alert.
                        if (BT_fileManager.doesProjectAssetExist("BT_Docs", dataURL)) {
                            String parseData = BT_fileManager.readTextFileFromAssets("BT_Docs", dataURL);
                            //run this on the main thread
                            parseScreenData(parseData);
                        }
                    }
                } else {
                    // An empty string makes parseScreenData read childItems from screenData.
                    parseScreenData("");
                }
            }
        }
    }


    /**
     * The sound players are released here and rebuilt in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        killQuizSounds();
    }

    /**
     * Stops the download worker without waiting for it: a stopped worker still saves what it
     * downloads, but reports nothing. Then it cancels the timer and question-delay callbacks, so
     * neither runs after the fragment stops. onResume starts over.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (downloadScreenDataWorker != null) {
            downloadScreenDataWorker.setThreadRunning(false);
        }

        if (updateTimeHandler != null) {
            updateTimeHandler.removeCallbacks(mUpdateTimeTask);
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacks(mDelayTask);
        }
        killQuizSounds();
    }

    /**
     * Same rule as getBTBool, but reads one question's JSON, so exactly "1" means true.
     */
    private boolean getChildBool(BT_item nQuestion, String jsonKey, String defaultValue) {
        return BT_strings.getJsonPropertyValue(nQuestion.getJsonObject(), jsonKey, defaultValue).equals("1");

    }

    /**
     * Only the exact string "1" counts as true, so "true" or "yes" read as false; that is why
     * defaults such as "false" also mean false.
     */
    private boolean getBTBool(String jsonKey, String defaultValue) {
        return BT_strings.getJsonPropertyValue(screenData.getJsonObject(), jsonKey, defaultValue).equals("1");

    }

    /**
     * Builds a BT_item for each entry of a childItems array, taken from theJSONString or, when
     * that is empty, from screenData. It then settles the question count and starts the quiz; with
     * no array, it shows an error instead.
     */
    public void parseScreenData(String theJSONString) {
        BT_debugger.showIt(fragmentName + ":parseScreenData");
        // make labels invisible
        txtTimer.setVisibility(View.INVISIBLE);
        txtScore.setVisibility(View.INVISIBLE);
        questionTextView.setVisibility(View.INVISIBLE);
        btnPanel.setVisibility(View.INVISIBLE);
        // Both lists are rebuilt so that a reload does not append to questions from an earlier
        // load.
        questionPool = new ArrayList<BT_item>();
        childItems = new ArrayList < BT_item > ();
        JSONArray items = null;
        if (theJSONString.length() < 1) {
            // no JSON string given, so parse childItems from screenData.getJsonObject()
            if (screenData.getJsonObject().has("childItems")) {
                try {
                    items = screenData.getJsonObject().getJSONArray("childItems");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // pull items from the JSON string that was passed in
            JSONObject raw = null;
            // Malformed JSON is printed and leaves raw null, so items stays null and the error
            // branch below runs.
            try {
                raw = new JSONObject(theJSONString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (raw != null && raw.has("childItems")) {
                try {
                    items = raw.getJSONArray("childItems");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                // create a BT_item for each childItem
                JSONObject tmpJson = null;
                try {
                    tmpJson = items.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BT_item tmpItem = new BT_item();
                // itemId and itemType are copied only when present; the whole object is kept, and
                // later lookups read question fields from it.
                if (tmpJson.has("itemId")) {
                    try {
                        tmpItem.setItemId(tmpJson.getString("itemId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (tmpJson.has("itemType")) {
                    try {
                        tmpItem.setItemType(tmpJson.getString("itemType"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                tmpItem.setJsonObject(tmpJson);
                childItems.add(tmpItem);
                // The same BT_item goes into both lists, so shuffling questionPool reorders
                // references without copying questions.
                questionPool.add(tmpItem);
            }

            // Worked cases with 6 parsed questions: a setting of 0 becomes 6, 10 becomes 6, and 4
            // stays 4, because only values at or above the pool size are lowered.
            if (quizNumberOfQuestions < 1) {
                quizNumberOfQuestions = childItems.size();
            }
            else {
                if (childItems.size() <= quizNumberOfQuestions) {
                    quizNumberOfQuestions = childItems.size();
                }
            }
            BT_debugger.showIt("number of questions : " + quizNumberOfQuestions);

            // Update screen with parsed data
            hideProgress();
            // Starts the quiz right after parsing, which is also what happens on every resume.
            startQuiz();
        } else {
            BT_debugger.showIt(fragmentName + ":parseScreenData NO CHILD ITEMS?");
            hideProgress();
            // childItems was emptied at the top of this method, so this branch shows the error
            // alert.
            if (childItems.size() < 1) {
                showAlert(getString(R.string.errorTitle), getString(R.string.errorItems));
            }
        }
    }

    /**
     * Shows progress and hides the quiz views, then leaves the work to a background thread. The
     * result comes back through downloadScreenDataHandler, which parses it or shows an error.
     */
    public void refreshScreenData() {
        showProgress(null, null);
        txtTimer.setVisibility(View.INVISIBLE);
        txtScore.setVisibility(View.INVISIBLE);
        questionTextView.setVisibility(View.INVISIBLE);
        btnPanel.setVisibility(View.INVISIBLE);

        if (dataURL.length() > 1) {
            // begin download of screen JSON in a background thread
            downloadScreenDataWorker = new DownloadScreenDataWorker();
            downloadScreenDataWorker.setDownloadURL(dataURL);
            downloadScreenDataWorker.setSaveAsFileName(saveAsFileName);
            // Set before start() so the worker's check after downloading passes unless onStop
            // clears it.
            downloadScreenDataWorker.setThreadRunning(true);
            downloadScreenDataWorker.start();
        }
    }


    /**
     * Kept in a field so onStop can tell a running worker not to report back.
     */
    private DownloadScreenDataWorker downloadScreenDataWorker;

    // START of TIMERS

    Handler updateTimeHandler = new Handler() {
        // Turns elapsed milliseconds into minutes and seconds, then reposts mUpdateTimeTask 100 ms
        // later, forming a loop that runs until its callbacks are removed.
        @Override
        public void handleMessage(Message msg) {
            int seconds = (int)((System.currentTimeMillis() - startTime) / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            //show timer
            if (quizShowTimer) {
                // Seconds below 10 get a leading zero: 125 s gives 2 minutes and 5 seconds, shown
                // as 2:05, and 70 s shows as 1:10.
                if (seconds < 10) {
                    txtTimer.setText(minutes + ":" + "0" + seconds);
                }
                else {
                    txtTimer.setText(minutes + ":" + seconds);
                }
            }
            else {
                txtTimer.setText("");
            }
            // Removing first leaves at most one pending update, so startQuiz and the reset-timer
            // path can restart the loop without doubling it.
            updateTimeHandler.removeCallbacks(mUpdateTimeTask);
            updateTimeHandler.postDelayed(mUpdateTimeTask, 100);
        }
    };

    /**
     * Only sends a message, so the display update itself runs in updateTimeHandler.handleMessage.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            updateTimeHandler.sendMessage(updateTimeHandler.obtainMessage());
        }
    };

    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            delayHandler.removeCallbacks(mUpdateTimeTask);
        }
    };

    /**
     * Runs once after the answer delay. With an explanation enabled and text present, it shows the
     * explanation alert, and the alert's Continue button advances. When
     * enableWrongAnswerExplanation is set, only wrong answers get the alert. With no explanation
     * enabled, or no text for it, it advances directly.
     */
    private Runnable mDelayTask = new Runnable() {
        public void run() {
            delayHandler.sendMessage(delayHandler.obtainMessage());
            // At this point currentQuestion already points past the answered question, but the
            // explanation fields and isCorrect still hold that question's values.
            if (enableExplanationScreen) {
                BT_debugger.showIt("Calling showExplanationScreen");
                if (explanationText.length() > 0) {
                    if (enableWrongAnswerExplanation) {
                        if (!isCorrect) {
                            BT_debugger.showIt("Calling simple explanation alert");
                            showSimpleAlert();
                        }
                        else {
                            showNextQuestion();
                        }
                    }
                    else {
                        BT_debugger.showIt("Calling simple explanation alert");
                        showSimpleAlert();
                    }
                }
                else {
                    showNextQuestion();
                }
            }
            else {
                showNextQuestion();
            }

        }
    };

    // END OF TIMERS 






    Handler downloadScreenDataHandler = new Handler() {
        // Runs for the worker's message; an empty JSONData counts as a failed download, and
        // anything else is parsed and starts the quiz.
        @Override
        public void handleMessage(android.os.Message msg) {
            if (JSONData.length() < 1) {
                hideProgress();
                showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
            } else {
                parseScreenData(JSONData);
            }
        }
    };

    /**
     * Called after each load and by the Try Again button. It resets counters, flags, alignment and
     * the top bar, picks the question order, starts the timer loop and shows question one.
     */
    public void startQuiz() {
        BT_debugger.showIt(fragmentName + ":startQuiz");
        //reset summary / state values
        numberRight = 0;
        numberWrong = 0;
        numberStreak = 0;
        totalSeconds = 0;
        totalScore = 0;
        //Show first question 
        currentQuestion = 0;
        //flag 
        allowNext = 1;
        quizIsComplete = 0;
        questionTextView.setText("");
        // Any value other than exactly left, including an empty one, centers the text.
        if (questionTextAlignment.contentEquals("left")) {
            questionTextView.setGravity(Gravity.LEFT);
        }
        else {
            questionTextView.setGravity(Gravity.CENTER);
        }
        if (answerTextAlignment.contentEquals("left")) {
            for (int j = 0; j < idArray.length; j++) {
                buttonArray[j].setGravity(Gravity.LEFT);
            }
        }
        else {
            for (int i = 0; i < idArray.length; i++) {
                buttonArray[i].setGravity(Gravity.CENTER);
            }
        }
        questionNumberLabel.setText("");
        txtScore.setText("0");
        txtTimer.setText("");
        //show hide labels
        if (!quizShowScore && !quizShowTimer && !showQuestionNumber) {
            // With score, timer and question number all off, the whole bar is removed instead of
            // leaving an empty strip.
            topBox.setVisibility(View.GONE);
        }
        else {
            if (quizShowTimer) {
                txtTimer.setVisibility(View.VISIBLE);
            }
            else {
                txtTimer.setVisibility(View.GONE);
            }
            if (quizShowScore) {
                txtScore.setVisibility(View.VISIBLE);
            }
            else {
                txtScore.setVisibility(View.GONE);
            }
            if (showQuestionNumber) {
                questionNumberLabel.setVisibility(View.VISIBLE);
            }
            else {
                questionNumberLabel.setVisibility(View.GONE);
            }
            topBox.setVisibility(View.VISIBLE);
        }
        // After endQuiz relabeled buttons, this clears their text and shows all twenty;
        // showNextQuestion then hides those beyond the answer count.
        for (int i = 0; i < idArray.length; i++) {

            buttonArray[i].setText("");
            buttonArray[i].setVisibility(View.VISIBLE);

        }
        // Without randomizing, childItems keeps its order and size. With it, the shuffled pool is
        // cut to quizNumberOfQuestions, so each Try Again draws a new set.
        if (questionPool.size() > 0 && quizRandomizeQuestions) {
            Collections.shuffle(questionPool);
            //adjust number of questions
            childItems = new ArrayList < BT_item > ();
            for (int i = 0; i < questionPool.size() && i < quizNumberOfQuestions; i++) {
                childItems.add(questionPool.get(i));
            }
        }
        else {
            BT_debugger.showIt("Pool is not being shuffled.");
        }
        // Starts the clock for both the display and endQuiz's elapsed time.
        startTime = System.currentTimeMillis();
        updateTimeHandler.removeCallbacks(mUpdateTimeTask);
        updateTimeHandler.postDelayed(mUpdateTimeTask, 100);
        showNextQuestion();
    }





    /**
     * Shows childItems[currentQuestion] or, once currentQuestion reaches quizNumberOfQuestions,
     * ends the quiz. It is called by startQuiz, by mDelayTask and by the explanation dialog.
     */
    public void showNextQuestion() {
        BT_debugger.showIt(fragmentName + ":showNextQuestion Question Number: " + (currentQuestion + 1));
        //show question image 
        // Clears the previous question's image before a new one is loaded.
        questionImageView.setImageDrawable(BT_fileManager.getDrawableByName("bt_blank.png"));
        BT_debugger.showIt("after show question image()");
        //reset color of all buttons
        for (int i = 0; i < idArray.length; i++) {

            // Clears correct and incorrect colors left from the previous answer.
            buttonArray[i].setBackgroundColor(BT_color.getColorFromHexString(quizButtonColorAnswers));
        }
        // Restarting here also means that, on the call that ends the quiz, endQuiz measures from
        // this moment.
        if (enableResetTimer) {
            updateTimeHandler.removeCallbacks(mUpdateTimeTask);
            startTime = System.currentTimeMillis();
            updateTimeHandler.removeCallbacks(mUpdateTimeTask);
            updateTimeHandler.postDelayed(mUpdateTimeTask, 100);
        }
        // currentQuestion is zero-based, so index 2 of 5 shows as "3 of 5".
        questionNumberLabel.setText((currentQuestion + 1) + " of " + quizNumberOfQuestions);
        BT_debugger.showIt("childItems.size() : " + childItems.size());
        BT_debugger.showIt("currentQuestion : " + currentQuestion);
        // With 5 questions, the fifth answer raises currentQuestion to 5, which ends the quiz
        // here.
        if (currentQuestion >= quizNumberOfQuestions) {
            BT_debugger.showIt("quiz is over");
            questionImageView.setVisibility(View.INVISIBLE);
            //hide labels 
            questionNumberLabel.setText("");
            //run finished screen
            endQuiz();
        }
        else {
            // Safe only while quizNumberOfQuestions does not exceed childItems, which
            // parseScreenData and startQuiz ensure.
            BT_item nextQuestion = childItems.get(currentQuestion);
            //get and reset number of answer boxes to use
            if (!globalNumberOfAnswers) {
                // Per-question count; a question without number_of_answers gets 4 buttons.
                numberOfAnswerBoxes = Integer.parseInt(BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "number_of_answers", "4"));
            }
            BT_debugger.showIt("Quiz number of answer boxes: " + numberOfAnswerBoxes);
            BT_debugger.showIt("CurrentQuestion : " + currentQuestion);
            //set and show number of answer boxes
            for (int i = 0; i < idArray.length; i++) {
                // Buttons beyond the count are removed with GONE, so the visible answers close up
                // in the panel.
                if (i < numberOfAnswerBoxes) {
                    buttonArray[i].setVisibility(View.VISIBLE);
                }
                else {
                    buttonArray[i].setVisibility(View.GONE);
                }
            }
            String questionText = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "questionText", "");
            //update the question text
            questionTextView.setText(questionText);
            //check if question is using an image
            if (BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "isImageIncluded", "0").equals("1")) {
                isThereAnImage = true;

            }
            else {
                isThereAnImage = false;
            }
            if (isThereAnImage) {
                //display image
                getQuestionImage(nextQuestion);
            }
            else {
                questionImageView.setVisibility(View.GONE);

            }
            // Read for every question, so a question without an explanation turns it off for the
            // one that follows it.
            enableExplanationScreen = getChildBool(nextQuestion, "exp_screen_enable", "0");
            if (enableExplanationScreen) {
                explanationText = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "exp_screen_text", "");
                explanationScreenNickname = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "exp_screen_nickname", "");
                explanationScreenItemId = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "expScreenNicknameId", "");
            }
            BT_debugger.showIt("enableExplanationScreen : " + enableExplanationScreen);
            BT_debugger.showIt("arraylist");
            // Collects numberOfAnswerBoxes - 1 wrong texts from incorrectText1 onward, plus the
            // correct text: with 4 boxes, incorrectText1 to incorrectText3 and correctAnswerText.
            // Missing keys give empty buttons.
            ArrayList < String > answers = new ArrayList < String > ();
            //add the incorrect answers from the json object 
            for (int i = 0; i < (numberOfAnswerBoxes - 1); i++) {
                String boxName = "incorrectText" + (i + 1);
                answers.add(BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), boxName, ""));
            }
            //add correct answer text to the list
            answers.add(BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "correctAnswerText", ""));
            //shuffle order
            Collections.shuffle(answers);
            //put shuffled answer text on buttons ( the incorrect and correct ) 
            for (int i = 0; i < numberOfAnswerBoxes; i++) {
                // Buttons carry only text; answerClick finds the correct one by comparing text, so
                // a wrong answer spelled exactly like the correct one also scores.
                buttonArray[i].setText(answers.get(i));
            }
            // Fades in only after the text is set, so the new question never shows the old labels.
            fadeButtonPanelIn(btnPanel);
            fadeQuestionTextIn(questionTextView);
            if (isThereAnImage) {
                fadeImageIn(questionImageView);

            }
        }
        // Reopens answering; after endQuiz it has no effect because quizIsComplete is checked
        // first.
        allowNext = 1;
    } //end of showNextQuestion()


    /**
     * Chooses the small- or large-device name and URL, then takes the image from drawables, from
     * the cache or from the network, in that order. It leaves the view INVISIBLE, and the
     * fadeImageIn that follows in showNextQuestion makes it visible.
     */
    public void getQuestionImage(BT_item nextQuestion) {
        String tmpImageFileName = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "ImageNameIphoneLandscape", "");
        String tmpImageURL = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "imageURLSmallDevice", "");
        if (minonor_appDelegate.rootApp.getRootDevice().getIsLargeDevice()) {
            tmpImageFileName = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "ImageNameIpadLandscape", "");
            tmpImageURL = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "imageURLLargeDevice", "");
        }
        // set image, first from embedded drawable, then from cache, then from network
        if ((tmpImageFileName.length() > 1) || (tmpImageURL.length() > 1)) {
            // A drawable name wins over a URL when both are set.
            if (tmpImageFileName.length() > 1) {
                BT_debugger.showIt(fragmentName + ":showNextQuestion. Setting image from /drawables directory: \"" + tmpImageFileName + "\"");
                Drawable drawable = BT_fileManager.getDrawableByName(tmpImageFileName);
                if (quizImageCornerRadius > 0) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    bitmap = BT_viewUtilities.getRoundedImage(bitmap, quizImageCornerRadius);
                    drawable = new BitmapDrawable(bitmap);
                }
                questionImageView.setImageDrawable(drawable);
                questionImageView.setVisibility(View.INVISIBLE);
            }
            else {

                // grab image from url
                if (tmpImageURL.length() > 1) {
                    // The cache name comes from the URL, and the downloader saves under the same
                    // name, so the next time this question appears it takes the cached branch.
                    String useImageName = BT_strings.getSaveAsFileNameFromURL(tmpImageURL);
                    if (BT_fileManager.doesCachedFileExist(useImageName)) {
                        BT_debugger.showIt(fragmentName + ":showNextQuestion. Using cached image previously downloaded from: \"" + tmpImageURL + "\"");
                        Drawable drawable = BT_fileManager.getDrawableFromCache(useImageName);
                        if (quizImageCornerRadius > 0) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            bitmap = BT_viewUtilities.getRoundedImage(bitmap, quizImageCornerRadius);
                            drawable = new BitmapDrawable(bitmap);
                        }
                        questionImageView.setImageDrawable(drawable);
                        questionImageView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        BT_debugger.showIt(fragmentName + ":showNextQuestion. Downloading image from: \"" + tmpImageURL + "\"");
                        // no cached file exists so try to download it, off the main thread. The image is
                        // set once it arrives, unless the quiz has moved on from this question.
                        final BT_downloader objDownloader = new BT_downloader(tmpImageURL);
                        objDownloader.setSaveAsFileName(useImageName);
                        // The question number at request time, which the posted runnable compares
                        // with currentQuestion before using the image.
                        final int imageQuestion = currentQuestion;
                        new Thread() {
                            public void run() {
                                final Drawable downloaded = objDownloader.downloadDrawable();
                                // View.post hands the result to the UI thread, where the image
                                // view may be changed.
                                questionImageView.post(new Runnable() {
                                    public void run() {
                                        if (quizIsComplete > 0 || currentQuestion != imageQuestion) {
                                            return;
                                        }
                                        Drawable drawable = downloaded;
                                        if (quizImageCornerRadius > 0) {
                                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                            bitmap = BT_viewUtilities.getRoundedImage(bitmap, quizImageCornerRadius);
                                            drawable = new BitmapDrawable(bitmap);
                                        }
                                        questionImageView.setImageDrawable(drawable);
                                    }
                                });
                            }
                        }.start();
                        // Set right away, before the download ends; fadeImageIn then shows the
                        // view, and the image appears whenever it arrives.
                        questionImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }
        else {
            // Reached when the question asks for an image but names neither a file nor a URL.
            BT_debugger.showIt(fragmentName + ":showNextQuestion. Question number " + (currentQuestion + 1) + " does not use an image");
        }

    }



    /**
     * During the quiz a valid tap colors, scores, advances and schedules the next question. After
     * endQuiz the same listener maps buttons 0 to 3 to Try Again, Continue, Quit and Share.
     */
    public void answerClick(View v) {
        BT_debugger.showIt(fragmentName + ":answerClick");
        // A tap while the answered question moves on is ignored before the lookup below, which by
        // then would read the next question, or past the last one.
        if (quizIsComplete < 1 && allowNext < 1) {
            return;
        }
        // get the button that was clicked  
        Button clickedButton = (Button) v;
        // figure out if the selected answer was correct or incorrect
        String selectedAnswer = clickedButton.getText().toString();
        //get the correct answer text
        BT_item tmpQuestion = childItems.get(currentQuestion);
        // After endQuiz, currentQuestion is 0, so this lookup still finds a question even for
        // finish-screen taps.
        String correctAnswer = BT_strings.getJsonPropertyValue(tmpQuestion.getJsonObject(), "correctAnswerText", "");
        // Set before the mode check, so finish-screen taps also change it.
        isCorrect = false;
        if (selectedAnswer.equals(correctAnswer)) {
            isCorrect = true;
        }
        if (quizIsComplete < 1) {
            BT_debugger.showIt(fragmentName + ":answerClick The selected answer was: \"" + selectedAnswer + "\"");
            if (allowNext > 0) {
                // Guards against answering before any questions were loaded; that case only shows
                // an alert.
                if (currentQuestion > -1 && childItems.size() > 0) {
                    // Cleared first so a second tap during the delay is dropped by the guard at
                    // the top.
                    allowNext = 0;
                    //show correct or incorrect answers
                    if (quizShowCorrectAnswers) {
                        //color the correct button
                        for (int i = 0; i < numberOfAnswerBoxes; i++) {
                            BT_debugger.showIt("ButtonArray : " + i + " : " + buttonArray[i].getText());
                            BT_debugger.showIt("Correct Answer : " + correctAnswer);
                            // Matches by text, so every button showing the correct text is
                            // colored.
                            if (correctAnswer.equals(buttonArray[i].getText())) {
                                buttonArray[i].setBackgroundColor(BT_color.getColorFromHexString(quizButtonColorCorrect));
                            }
                        }
                    }
                    if (quizShowIncorrectAnswers) {
                        if (!selectedAnswer.equals(correctAnswer)) {
                            //the selected answer was the wrong answer
                            //color the selected button with the incorrect color
                            for (int i = 0; i < numberOfAnswerBoxes; i++) {
                                if (selectedAnswer.equals(buttonArray[i].getText())) {
                                    buttonArray[i].setBackgroundColor(BT_color.getColorFromHexString(quizButtonColorIncorrect));
                                }
                            }
                        }
                    }
                    if (selectedAnswer.equals(correctAnswer)) {
                        numberRight++;
                        numberStreak++;
                        // Capped, so twelve correct answers in a row leave the streak at 10.
                        if (numberStreak >= 10) {
                            numberStreak = 10;
                        }

                        // Updates the score label at once, not after the delay.
                        totalScore += quizPointsPerAnswer;
                        txtScore.setText("" + totalScore);
                        if (soundPlayerCorrect != null) {
                            soundPlayerCorrect.start();
                        }
                    }
                    else {
                        if (soundPlayerIncorrect != null) {
                            soundPlayerIncorrect.start();
                        }
                        numberWrong++;
                        numberStreak = 0;
                    }
                    // Advanced before the delay, so showNextQuestion later shows the next question
                    // or sees the end.
                    currentQuestion++;
                    //delay before moving on to the next question
                    if (quizQuestionDelay > 10) {
                        // The replacement is kept in the field: a setting of 15 becomes 2 for this
                        // and every later answer, and for the fade offsets.
                        quizQuestionDelay = 2;
                    }
                    delayHandler.removeCallbacks(mDelayTask);
                    // Seconds to milliseconds: 2 becomes 2000. Removing first keeps a single
                    // pending advance.
                    delayHandler.postDelayed(mDelayTask, quizQuestionDelay * 1000);
                    //FADE OUT BUTTONS, QUESTION, AND IMAGE               
                    fadeButtonPanelOut(btnPanel);
                    fadeQuestionTextOut(questionTextView);
                    if (isThereAnImage) {
                        fadeImageOut(questionImageView);
                    }
                }
                else {
                    // Reached only when no questions are loaded while answering is allowed.
                    showAlert("Quiz Not Started", "Try using the refresh button on the devices menu?");
                }
            }
        }
        else {
            //quiz is over
            //did they click "Try Again"
            if (clickedButton == buttonArray[0]) {
                // startQuiz clears quizIsComplete and the counters, so the next tap is scored
                // again.
                startQuiz();
            }
            //did they click "Continue" ?
            if (clickedButton == buttonArray[1]) {
                // go to the reward screen, the finished screen or the home screen
                BT_item nextScreenObject;
                // Same test that endQuiz used to label this button Show Reward, so the label
                // matches where the tap leads.
                if (quizRewardScreenItemId.length() > 0 && totalScore >= quizRewardIfPointsOver) {
                    //send to reward screen
                    BT_debugger.showIt(fragmentName + ":answerClick creating reward screen with itemId: " + quizRewardScreenItemId);
                    nextScreenObject = minonor_appDelegate.rootApp.getScreenDataByItemId(quizRewardScreenItemId);
                }
                else {
                    // The finish screen needs an id longer than one character, while the reward
                    // screen above needs only a non-empty id.
                    if (quizFinishScreenItemId.length() > 1) {
                        //send to finish screen
                        BT_debugger.showIt(fragmentName + ":answerClick creating finished screen with itemId: " + quizFinishScreenItemId);
                        nextScreenObject = minonor_appDelegate.rootApp.getScreenDataByItemId(quizFinishScreenItemId);
                    }
                    else {
                        //send user to root screen
                        BT_debugger.showIt("continue button clicked. sending user to root");
                        // With neither a reward nor a finish screen, Continue goes to the app's
                        // home screen.
                        nextScreenObject = minonor_appDelegate.rootApp.getHomeScreenData();
                    }
                }

                // at this point we have our next screen to go to      
                if (nextScreenObject != null) {
                    // A null first argument leaves the choice of how to open the screen to
                    // loadScreenObject.
                    loadScreenObject(null, nextScreenObject);
                }
                else {
                    // nextScreenObject is null, try to just return back to previous screen
                    getActivity().onBackPressed();
                }

            }

            //clicked quit
            if (clickedButton == buttonArray[2]) {
                // Leaves the quiz as if Back had been pressed.
                getActivity().onBackPressed();

            }
            //clicked share button
            if (clickedButton == buttonArray[3]) {
                // Button 3 is visible after the quiz only when enableShareViaAndy is set.
                shareScore();

            }
        }
    }

    /**
     * Shows explanationText in a dialog whose Continue button calls showNextQuestion, as does
     * leaving the dialog with Back or a tap outside it.
     */
    public void showSimpleAlert() {

        DialogFragment alertFragment = new showAlertDialog();
        Bundle arguments = new Bundle();
        arguments.putString("explanationText", explanationText);
        alertFragment.setArguments(arguments);
        // The target link lets the dialog reach this fragment again through getTargetFragment,
        // even after it is recreated.
        alertFragment.setTargetFragment(this, 0);
        alertFragment.show(getFragmentManager(), "explanation alert");
    }

    /**
     * Opens the screen whose id the current question gave in expScreenNicknameId.
     */
    public void showBigAlert() {
        BT_item nextScreenObject = minonor_appDelegate.rootApp.getScreenDataByItemId(explanationScreenItemId);
        loadScreenObject(null, nextScreenObject);

    }

    /**
     * A static class, so the system can recreate the dialog: the text comes in its arguments, and
     * showNextQuestion is called on its target, the quiz fragment.
     */
    public static class showAlertDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The Continue button resumes the quiz by calling showNextQuestion on the target
            // fragment.
            builder.setMessage(getArguments().getString("explanationText")).setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    BT_debugger.showIt("running showNextQuestion inside alert dialog");
                    ((NAD_advanced_quiz) getTargetFragment()).showNextQuestion();
                }
            });
            return builder.create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            ((NAD_advanced_quiz) getTargetFragment()).showNextQuestion();
        }
    }

    /**
     * Repeats answerClick's delay steps: values over 10 become 2, then the advance is rescheduled.
     */
    public synchronized void syncDelay() {
        //delay before moving on to the next question
        if (quizQuestionDelay > 10) {
            quizQuestionDelay = 2;
        }
        delayHandler.removeCallbacks(mDelayTask);
        delayHandler.postDelayed(mDelayTask, quizQuestionDelay * 1000);
    }

    /**
     * Repeats answerClick's fade-outs, with the image faded only when the question has one.
     */
    public synchronized void fadeOut() {
        //fade out label , image, buttonpanel
        fadeButtonPanelOut(btnPanel);
        fadeQuestionTextOut(questionTextView);
        if (isThereAnImage) {
            fadeImageOut(questionImageView);
        }
    }

    /**
     * Builds one MediaPlayer per configured sound from the BT_Audio assets. A failure is logged
     * and leaves the quiz running, and start() calls skip players that are still null.
     */
    public void setupQuizSounds() {
        BT_debugger.showIt(fragmentName + ":setupQuizSounds");
        //correct sound
        if ((quizSoundEffectFileNameCorrect.length() > 1) && BT_fileManager.doesProjectAssetExist("BT_Audio", quizSoundEffectFileNameCorrect)) {

            try {
                // The asset descriptor gives an offset and length inside the package file, which
                // setDataSource needs; it is closed once the player has them.
                AssetFileDescriptor afd = minonor_appDelegate.getApplication().getAssets().openFd("BT_Audio/" + quizSoundEffectFileNameCorrect);
                soundPlayerCorrect = new MediaPlayer();
                soundPlayerCorrect.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // Prepares in the background so loading sounds does not hold up onResume.
                soundPlayerCorrect.prepareAsync();
            } catch (Exception e) {
                BT_debugger.showIt(fragmentName + ":EXCEPTION setting up soundPlayerCorrect. Message: " + e.toString());
            }
        }
        //incorrect sound
        if ((quizSoundEffectFileNameIncorrect.length() > 1) && BT_fileManager.doesProjectAssetExist("BT_Audio", quizSoundEffectFileNameIncorrect)) {

            try {
                AssetFileDescriptor afd = minonor_appDelegate.getApplication().getAssets().openFd("BT_Audio/" + quizSoundEffectFileNameIncorrect);
                soundPlayerIncorrect = new MediaPlayer();
                soundPlayerIncorrect.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                soundPlayerIncorrect.prepareAsync();
            } catch (Exception e) {
                BT_debugger.showIt(fragmentName + ":EXCEPTION setting up soundPlayerIncorrect. Message: " + e.toString());
            }
        }

        //finished sound
        if ((quizSoundEffectFileNameFinished.length() > 1) && BT_fileManager.doesProjectAssetExist("BT_Audio", quizSoundEffectFileNameFinished)) {

            try {
                AssetFileDescriptor afd = minonor_appDelegate.getApplication().getAssets().openFd("BT_Audio/" + quizSoundEffectFileNameFinished);
                soundPlayerFinished = new MediaPlayer();
                soundPlayerFinished.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                soundPlayerFinished.prepareAsync();
            } catch (Exception e) {
                BT_debugger.showIt(fragmentName + ":EXCEPTION setting up quizSoundEffectFileNameFinished. Message: " + e.toString());
            }
        }
        //reward sound
        if ((quizSoundEffectFileNameReward.length() > 1) && BT_fileManager.doesProjectAssetExist("BT_Audio", quizSoundEffectFileNameReward)) {

            try {
                AssetFileDescriptor afd = minonor_appDelegate.getApplication().getAssets().openFd("BT_Audio/" + quizSoundEffectFileNameReward);
                soundPlayerReward = new MediaPlayer();
                soundPlayerReward.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                soundPlayerReward.prepareAsync();
            } catch (Exception e) {
                BT_debugger.showIt(fragmentName + ":EXCEPTION setting up quizSoundEffectFileNameReward. Message: " + e.toString());
            }
        }
    } //end of setup sounds

    /**
     * Players are released and set to null, so the null checks at each start() skip them until
     * onResume sets them up again. Calling this a second time, as onPause and then onStop do,
     * finds null players and only logs.
     */
    public void killQuizSounds() {
        BT_debugger.showIt(fragmentName + ":killQuizSounds");
        if (soundPlayerCorrect != null) {
            if (soundPlayerCorrect.isPlaying()) {
                soundPlayerCorrect.stop();
            }
            soundPlayerCorrect.release();
            soundPlayerCorrect = null;
        }
        if (soundPlayerIncorrect != null) {
            if (soundPlayerIncorrect.isPlaying()) {
                soundPlayerIncorrect.stop();
            }
            soundPlayerIncorrect.release();
            soundPlayerIncorrect = null;
        }
        if (soundPlayerFinished != null) {
            if (soundPlayerFinished.isPlaying()) {
                soundPlayerFinished.stop();
            }
            soundPlayerFinished.release();
            soundPlayerFinished = null;
        }
        if (soundPlayerReward != null) {
            if (soundPlayerReward.isPlaying()) {
                soundPlayerReward.stop();
            }
            soundPlayerReward.release();
            soundPlayerReward = null;
        }
    }

    /**
     * The alpha animation runs from 0 to 1 over 1000 ms while the view ends VISIBLE. Exceptions
     * are ignored so a failed animation cannot stop the quiz.
     */
    public void fadeImageIn(ImageView theImageView) {
        BT_debugger.showIt(fragmentName + ":fadeImageIn");
        try {
            theImageView.setVisibility(View.INVISIBLE);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(1000);
            theImageView.startAnimation(animation);
            theImageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    public void fadeImageOut(ImageView theImageView) {
        BT_debugger.showIt(fragmentName + ":fadeImageOut");
        try {
            theImageView.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(1000);
            // Waits for the question delay before fading: with a 2-second delay, the fade runs
            // from 2000 to 3000 ms after the answer.
            animation.setStartOffset(quizQuestionDelay * 1000);
            theImageView.startAnimation(animation);
            theImageView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {}
    }

    /**
     * Fades the answer panel in over 1000 ms, the same way as the image.
     */
    public void fadeButtonPanelIn(RelativeLayout relativeLayout) {
        BT_debugger.showIt(fragmentName + ":fade Button Panel In");
        try {
            relativeLayout.setVisibility(View.INVISIBLE);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(1000);
            relativeLayout.startAnimation(animation);
            relativeLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    /**
     * The panel fade-out is delayed by quizQuestionDelay seconds, like the image and the question
     * text.
     */
    public void fadeButtonPanelOut(RelativeLayout relativeLayout) {
        BT_debugger.showIt(fragmentName + ":fade Button Panel Out");
        try {
            relativeLayout.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(1000);
            animation.setStartOffset(quizQuestionDelay * 1000);
            relativeLayout.startAnimation(animation);
            relativeLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {}
    }
    /**
     * Fades the question text in over 1000 ms; endQuiz also uses it to show the results.
     */
    public void fadeQuestionTextIn(TextView textView) {
        BT_debugger.showIt(fragmentName + ":fade Question Text In");
        try {
            textView.setVisibility(View.INVISIBLE);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(1000);
            textView.startAnimation(animation);
            textView.setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    /**
     * Delayed by the question delay, then fades over 1000 ms, matching the panel and image.
     */
    public void fadeQuestionTextOut(TextView textView) {
        BT_debugger.showIt(fragmentName + ":fade Question Text Out");
        try {
            textView.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(1000);
            animation.setStartOffset(quizQuestionDelay * 1000);
            textView.startAnimation(animation);
            textView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {}
    }

    /**
     * Animates the button's backgroundColor property from the answers color to the correct color
     * over 1200 ms; the incorrect version below does the same toward the incorrect color.
     */
    public void changeCorrectBackgroundColor(Button button) {
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(button, "backgroundColor", BT_color.getColorFromHexString(quizButtonColorAnswers), BT_color.getColorFromHexString(quizButtonColorCorrect));
        colorAnimation.setDuration(1200); // milliseconds
        colorAnimation.start();
    }

    public void changeIncorrectBackgroundColor(Button button) {
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(button, "backgroundColor", BT_color.getColorFromHexString(quizButtonColorAnswers), BT_color.getColorFromHexString(quizButtonColorIncorrect));
        colorAnimation.setDuration(1200); // milliseconds
        colorAnimation.start();
    }

    /**
     * Stops the timer, builds the results text, may show the ad, plays the reward or finish sound,
     * and turns buttons 0 to 3 into the finish actions.
     */
    public void endQuiz() {
        BT_debugger.showIt(fragmentName + ":endQuiz");
        quizIsComplete = 1;
        // Reset so the lookup at the start of answerClick stays in range for finish-screen taps.
        currentQuestion = 0;
        questionTextView.setText("");
        txtScore.setText("Quiz Complete");
        updateTimeHandler.removeCallbacks(mUpdateTimeTask);
        // Same minute and second split as the timer: 65 s gives 1:05.
        int seconds = (int)((System.currentTimeMillis() - startTime) / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        String tmpTime;
        if (seconds < 10) {
            tmpTime = minutes + ":" + "0" + seconds;
        }
        else {
            tmpTime = minutes + ":" + seconds;
        }
        totalSeconds = seconds;
        // With 7 right of 10 for 7 points in 125 s, the text reads Answers: 7 / 10, Points: 7 and
        // Elapsed Time: 2:05, each on its own line.
        results = "\nAnswers: " + numberRight + " / " + quizNumberOfQuestions;
        results += "\nPoints: " + totalScore;
        results += "\nElapsed Time: " + tmpTime;
        // The ad is shown only if it finished loading since onCreateView requested it.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
        if (enablePassingScore) {
            // The cast to double keeps the fraction: 7 of 10 gives 70.0, whereas integer division
            // would give 0.
            double tempPercent = ((double) numberRight / quizNumberOfQuestions) * 100;
            // Formats with two decimals in the device's default locale, so 70.0 shows as 70.00, or
            // with a comma in some locales.
            String tempPer = String.format("%.2f", tempPercent);
            results += "\nPercent: " + tempPer;
            // passing_mark comes from passing_score, 90 by default, so 70.00 fails and exactly
            // 90.00 passes.
            if (tempPercent >= passing_mark) {

                results += "\nResult: Passed";
            }
            else {
                results += "\nResult: Failed";
            }
        }
        results += "\n";
        questionTextView.setText(results);
        // Positions 0 to 3 must match the checks in answerClick's finish branch.
        buttonArray[0].setVisibility(View.VISIBLE);
        buttonArray[0].setText("Try Again");
        //check for quiz reward
        BT_debugger.showIt("quizRewardScreenItemId : " + quizRewardScreenItemId);
        BT_debugger.showIt("totalScore : " + totalScore);
        BT_debugger.showIt("quizRewardIfPointsOver : " + quizRewardIfPointsOver);
        buttonArray[1].setVisibility(View.VISIBLE);
        // With a threshold of 5, a score of 6 labels this Show Reward and plays the reward sound;
        // otherwise the finish sound plays.
        if (quizRewardScreenItemId.length() > 0 && totalScore >= quizRewardIfPointsOver) {
            //rewarding a quiz ( sending to reward screen )
            buttonArray[1].setText("Show Reward");
            if (soundPlayerReward != null) {
                soundPlayerReward.start();
            }
        }
        else {
            buttonArray[1].setText("Continue");
            if (soundPlayerFinished != null) {
                soundPlayerFinished.start();
            }
        }
        buttonArray[2].setVisibility(View.VISIBLE);
        buttonArray[2].setText("Quit");
        // Every button past the last finish action is removed, from index 4 with sharing and from
        // index 3 without it.
        if (enableShareViaAndy) {
            buttonArray[3].setVisibility(View.VISIBLE);
            buttonArray[3].setText("Share Score");
            for (int i = 4; i < idArray.length; i++) {
                buttonArray[i].setVisibility(View.GONE);
            }
        }
        else {
            for (int i = 3; i < idArray.length; i++) {
                buttonArray[i].setVisibility(View.GONE);
            }
        }
        //Fade in the Label
        fadeQuestionTextIn(questionTextView);
        fadeButtonPanelIn(btnPanel);
        if (isThereAnImage) {
            fadeImageOut(questionImageView);
        }

    }

    /**
     * Offers results followed by the andy text and URL through the system chooser to any app
     * accepting text/plain.
     */
    public void shareScore() {
        // Uses results as built by the last endQuiz, so it must run after the quiz ends.
        String shareText = results;
        shareText += "\n" + andyText;
        shareText += "\n" + andyURL;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share Score"));
    }

    /**
     * Only writes a debug line.
     */
    public void showFinishedOptions() {
        BT_debugger.showIt(fragmentName + ":showFinishedOptions");
    }

    // define what items will show up in options menu based on what button was clicked
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        BT_debugger.showIt(fragmentName + ":onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
    }

    // deal with current selections in option menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids 51 and 52 count as handled and do nothing; every other id goes to the
        // superclass.
        boolean handled = true;
        BT_debugger.showIt(fragmentName + ":onOptionsItemSelected. Selected Item: " + item.getItemId());
        switch (item.getItemId()) {
            case 51:
            case 52:
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    /**
     * Created and loaded in onCreateView, and shown at most once per endQuiz if it has loaded.
     */
    private InterstitialAd interstitial;
    /**
     * Downloads the screen JSON off the main thread and saves it under saveAsFileName. Unless
     * onStop has stopped it, it then posts to downloadScreenDataHandler whether or not the
     * download succeeded.
     */
    public class DownloadScreenDataWorker extends Thread {
        /**
         * Written by onStop on the main thread and read by the worker, so it is volatile to make
         * the change visible across threads.
         */
        volatile boolean threadRunning = false;
        String downloadURL = "";
        String saveAsFileName = "";

        void setThreadRunning(boolean bolRunning) {
            threadRunning = bolRunning;
        }

        void setDownloadURL(String theURL) {
            downloadURL = theURL;
        }

        void setSaveAsFileName(String theFileName) {
            saveAsFileName = theFileName;
        }

        @Override
        public void run() {
            // make sure the root app knows the current screen data on this thread
            minonor_appDelegate.rootApp.setCurrentScreenData(screenData);
            // BT variables in the URL are filled in before downloading.
            String useURL = BT_strings.mergeBTVariablesInString(downloadURL);
            BT_debugger.showIt(fragmentName + ": downloading screen data from " + useURL);
            BT_downloader objDownloader = new BT_downloader(useURL);
            objDownloader.setSaveAsFileName(saveAsFileName);
            // Blocks this worker thread until the download ends, and saves the text under
            // saveAsFileName for onResume to find later.
            String downloadedData = objDownloader.downloadTextData();
            // A worker stopped by onStop keeps the saved file but skips the handler, so no alert
            // or parse reaches a stopped fragment.
            if (threadRunning) {
                JSONData = downloadedData;
                setThreadRunning(false);
                downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());
            }
        }
    }// end of DownloadScreenDataWorker class
}

/*
 * Exercises the quiz screen through the real host activity. start replaces
 * minonor_appDelegate.rootApp with one built from the given screen JSON, launches BT_activity_host
 * and idles the main looper; helpers then read the quiz fragment's fields or tap its visible
 * buttons. Time is Robolectric's paused looper clock, moved on by idle, so question delays and
 * timers fire only when a test says. Downloads go to a local HttpServer on a free port. hold makes
 * its handlers wait so a test can act while a request is open, and waitFor sleeps in real time
 * between looper idles so that work off the main thread can finish.
 */
package com.minonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The quiz as the app runs it: BT_activity_host opens the root app's home screen, here mostly
 * screens of the test's own, and the test taps the answer buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class NAD_advanced_quizTest {

    private ActivityController < BT_activity_host > controller;
    private BT_activity_host activity;
    private HttpServer server;
    /** Requests the server has answered; it answers none while hold is up, for 3 s at most. */
    private final AtomicInteger serverHits = new AtomicInteger();
    /**
     * Starts open with a count of 0, so requests are answered at once until a test puts up a latch
     * of 1.
     */
    private CountDownLatch hold = new CountDownLatch(0);

    @After
    public void stopServer() {
        if (server != null) {
            // Stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** A quiz screen: its settings (single-quoted JSON members, each followed by a comma) and questions. */
    private static String quiz(String itemId, String settings, String... questions) {
        // org.json accepts single-quoted strings. For example, quiz("h", "'a':'1',") gives
        // {'itemId':'h','itemType':'NAD_advanced_quiz','a':'1','delay_between_questions':'1','childItems':[]}.
        // Every quiz gets the one-second delay that answer relies on.
        return "{'itemId':'" + itemId + "','itemType':'NAD_advanced_quiz'," + settings
                + "'delay_between_questions':'1','childItems':[" + String.join(",", questions) + "]}";
    }

    /** A question whose right answer is its text with "+", and its wrong ones its text with 1, 2, 3. */
    private static String q(String text, String extra) {
        // For example, q("A", "") gives question "A" with right answer "A+" and wrong answers
        // "A1", "A2" and "A3". extra must begin with a comma.
        return "{'questionText':'" + text + "','correctAnswerText':'" + text + "+','incorrectText1':'" + text
                + "1','incorrectText2':'" + text + "2','incorrectText3':'" + text + "3'" + extra + "}";
    }

    /** Starts the app on these screens, the first the home screen; with none, on the app's own. */
    private void start(String... screens) {
        if (screens.length > 0) {
            // With no screens, the rootApp already in place is kept. At a test's start that is the
            // one built from the app's own screens asset; later it is the one the last start set.
            minonor_appDelegate.rootApp = new BT_app("[" + String.join(",", screens) + "]");
        }
        // setup runs the whole create-to-resume sequence, so the home screen's fragment
        // transaction has been committed.
        controller = Robolectric.buildActivity(BT_activity_host.class).setup();
        activity = controller.get();
        // Runs what the launch posted, so the fragment's views exist before the test reads them.
        idle(0);
    }

    private void idle(double seconds) {
        // Moves the paused clock on, running every task due within that time; idle(0) runs only
        // tasks already due.
        ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    private NAD_advanced_quiz quiz() {
        // The cast throws ClassCastException if another screen type is shown.
        return (NAD_advanced_quiz) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private String label() {
        return quiz().questionNumberLabel.getText().toString();
    }

    private String questionText() {
        return quiz().questionTextView.getText().toString();
    }

    private ArrayList < Button > shownButtons() {
        ArrayList < Button > shown = new ArrayList < Button > ();
        // Hidden answer boxes stay in buttonArray, so only VISIBLE ones count as offered answers.
        for (Button button : quiz().buttonArray) {
            if (button.getVisibility() == View.VISIBLE) {
                shown.add(button);
            }
        }
        return shown;
    }

    private Button button(String text) {
        for (Button button : shownButtons()) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        // Fails the test with the missing text instead of returning null.
        throw new AssertionError("no button " + text);
    }

    /** Taps the button and lets the question delay of one second pass. */
    private void answer(String text) {
        button(text).performClick();
        // 1.1 s passes the 1 s delay that every quiz() sets, so the next question or the results
        // show.
        idle(1.1);
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null both when no dialog was ever made and when the last one has closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private String serve(String path, int status, byte[] body) throws Exception {
        if (server == null) {
            // Port 0 picks a free port. One server serves every path a test registers.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            try {
                // Waits until hold opens or three seconds pass, whichever comes first; an
                // interrupt just lets the answer go out.
                hold.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            serverHits.incrementAndGet();
            // A length of -1 tells HttpServer there is no body, as for the 404 case.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Lets the app's background work go on until it is done. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 400 rounds of 25 ms, about 10 s, then returns even if done never held, so
        // the assertion after it fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String alertMessage() {
        return shadowOf((AlertDialog) shownDialog()).getMessage().toString();
    }

    @Test
    public void startShowsTheHomeQuizFirstQuestion() {
        // Uses the app's own screens asset, which the expected texts come from.
        start();
        assertEquals("1 of 3", label());
        assertEquals("What is the largest planet of the solar system?", questionText());
        HashSet < String > answers = new HashSet < String > ();
        for (Button button : shownButtons()) {
            answers.add(button.getText().toString());
        }
        // Compared as a set because answer order isn't checked; three entries means this question
        // shows three boxes.
        assertEquals(new HashSet < String > (java.util.Arrays.asList("Jupiter", "Mars", "Venus")), answers);
    }

    @Test
    public void questionsComeFromABT_DocsAsset() {
        // A dataURL with no scheme; the expected question comes from quiz_data.json carried by the
        // app, not from a server.
        start(quiz("doc", "'dataURL':'quiz_data.json',"));
        assertEquals("1 of 1", label());
        assertEquals("From the document", questionText());
        assertEquals(2, shownButtons().size());
    }

    @Test
    public void questionsAreDownloadedOnceThenReadFromTheirFile() throws Exception {
        String data = "{'childItems':[" + q("Web", "") + "]}";
        String url = serve("/web", 200, data.getBytes("UTF-8"));
        start(quiz("web", "'dataURL':'" + url + "',"));
        // The download shows a ProgressDialog; once it closes, the questions have arrived or
        // failed.
        waitFor(() -> !(shownDialog() instanceof ProgressDialog));
        assertEquals("Web", questionText());
        // Saved under the screen's itemId plus "_screenData.txt", here "web_screenData.txt".
        assertEquals(data, BT_fileManager.readTextFileFromCache("web_screenData.txt"));

        start();
        // The same web quiz is launched again. One server hit after this launch shows its
        // questions came from that saved file.
        assertEquals("Web", questionText());
        assertEquals(1, serverHits.get());

        // Holding the server keeps the next download waiting, so the activity can stop while the
        // request is open.
        hold = new CountDownLatch(1);
        start(quiz("later", "'dataURL':'" + serve("/later", 200, data.getBytes("UTF-8")) + "',"));
        controller.pause().stop();
        assertEquals("leaving doesn't wait for the download", 1, serverHits.get());
        hold.countDown();
        // The download finishes and saves its file after the activity has stopped.
        waitFor(() -> data.equals(BT_fileManager.readTextFileFromCache("later_screenData.txt")));
        controller.start().resume();
        idle(0);
        // Both servers give the same data, so "Web" shows whichever source the questions were read
        // from.
        assertEquals("Web", questionText());
    }

    @Test
    public void answersScoreColourAndMoveOnAfterTheDelay() {
        start(quiz("home", "'points_per':'5','show_correct_answers':'1','show_incorrect_answers':'1',"
                + "'button_color_correct':'#00FF00','button_color_incorrect':'#FF0000',", q("A", ""), q("B", "")));
        // A wrong tap and then the right one within the delay. The score stays 0, so only the
        // first tap counts, and the right answer turns green beside the red wrong one.
        button("A1").performClick();
        button("A+").performClick();
        assertEquals("0", quiz().txtScore.getText().toString());
        assertEquals(0xFFFF0000, ((ColorDrawable) button("A1").getBackground()).getColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) button("A+").getBackground()).getColor());
        // 0.9 s is short of the 1 s delay, so the question hasn't moved on yet; 0.2 s more passes
        // it.
        idle(0.9);
        assertEquals("1 of 2", label());
        idle(0.2);
        assertEquals("2 of 2", label());
        // The right answer comes first here, so it scores the 5 points_per, and the later wrong
        // tap doesn't take them away.
        button("B+").performClick();
        button("B1").performClick();
        idle(1.1);
        // After the last question, txtScore reads "Quiz Complete" and the question view holds the
        // results.
        assertEquals("Quiz Complete", quiz().txtScore.getText().toString());
        assertTrue(questionText().contains("Points: 5"));
    }

    @Test
    public void anExplanationShowsAfterTheDelayAndItsContinueMovesOn() {
        String explained = ",'exp_screen_enable':'1','exp_screen_text':'Because.'";
        start(quiz("home", "", q("A", explained), q("B", explained)));
        answer("A+");
        assertEquals("Because.", alertMessage());
        // The explanation dialog keeps the quiz on question 1 until its Continue is tapped.
        assertEquals("1 of 2", label());
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("2 of 2", label());
        answer("B+");
        // Recreates the activity while the last question's explanation is showing.
        activity = controller.recreate().get();
        idle(0);
        assertEquals("the dialog outlives its screen", "Because.", alertMessage());
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The screen made by the recreate stands at its first question once the old dialog's
        // Continue has run.
        assertEquals("1 of 2", label());

        // With enableWrongAnswerExplanation set, explanations are expected only after wrong
        // answers.
        start(quiz("home", "'enableWrongAnswerExplanation':'1',", q("A", explained), q("B", explained),
                q("C", ",'exp_screen_enable':'1'"), q("D", "")));
        answer("A+");
        // In this mode a right answer shows no dialog and moves on after the delay.
        assertNull(shownDialog());
        assertEquals("2 of 4", label());
        answer("B1");
        assertEquals("Because.", alertMessage());
        // Back on the explanation dialog moves on just as Continue does.
        shownDialog().onBackPressed();
        idle(0);
        assertEquals("3 of 4", label());
        answer("C1");
        // C has the flag but no exp_screen_text, so no dialog shows and the quiz goes straight to
        // 4 of 4.
        assertEquals("no text, no dialog", "4 of 4", label());
    }

    @Test
    public void theEndShowsResultsAndTheFinishMenu() {
        // One right out of two is 50.00 percent, and a passing_score of 50 passes it, so a score
        // equal to the passing score passes.
        start(quiz("home", "'enablePassingScore':'1','passing_score':'50','reward_screen_nicknameID':'prize','show_reward':'1',",
                q("A", ""), q("B", "")));
        answer("A+");
        answer("B1");
        // With no points_per set, each right answer scores 1 point.
        assertTrue(questionText().contains("Answers: 1 / 2\nPoints: 1\nElapsed Time: 0:0"));
        assertTrue(questionText().contains("Percent: 50.00\nResult: Passed"));
        idle(2);
        // No task is left scheduled on the main looper two seconds later, so the results screen
        // has stopped the elapsed timer.
        assertEquals("the timer stops", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // The reward button sits in the middle because reward_screen_nicknameID and show_reward
        // are set.
        assertEquals(3, shownButtons().size());
        assertEquals("Try Again", shownButtons().get(0).getText().toString());
        assertEquals("Show Reward", shownButtons().get(1).getText().toString());
        assertEquals("Quit", shownButtons().get(2).getText().toString());

        // Try Again restarts the quiz at its first question.
        answer("Try Again");
        answer("A1");
        answer("B1");
        assertTrue(questionText().contains("Result: Failed"));
        // A failed result turns the reward button into Continue.
        assertEquals("Continue", shownButtons().get(1).getText().toString());
    }

    @Test
    public void theFinishMenuOpensTheRightScreens() {
        String one = q("A", "");
        String prize = quiz("prize", "", one);
        // Two screens: the home quiz, whose reward points at the prize quiz's itemId.
        start(quiz("home", "'reward_screen_nicknameID':'prize','show_reward':'1',", one), prize);
        answer("A+");
        answer("Show Reward");
        // Show Reward opened the screen whose itemId matches reward_screen_nicknameID.
        assertEquals("prize", quiz().screenData.getItemId());
        answer("A+");
        // Quit from the prize screen leads back to home and keeps the app open.
        answer("Quit");
        assertEquals("home", quiz().screenData.getItemId());
        assertFalse(activity.isFinishing());

        // finishedScreenId names the screen that Continue opens.
        start(quiz("home", "'finishedScreenId':'done',", one), quiz("done", "", one));
        answer("A+");
        answer("Continue");
        assertEquals("done", quiz().screenData.getItemId());

        start(quiz("home", "", one));
        answer("A+");
        answer("Continue");
        assertEquals("home", quiz().screenData.getItemId());
        // Without finishedScreenId, Continue loads the home screen again on top, which leaves one
        // back stack entry.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

        start(quiz("home", "'finishedScreenId':'gone',", one));
        answer("A+");
        answer("Continue");
        // A finishedScreenId naming no screen makes Continue close the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareScoreSendsTheResultsAsText() {
        // enableShareViaAndy adds a Share Score button to the finish menu.
        start(quiz("home", "'enableShareViaAndy':'1','andyText':'Beat that','andyURL':'https://example.com/quiz',", q("A", "")));
        answer("A+");
        answer("Share Score");
        // The chooser intent wraps the ACTION_SEND text intent as its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds the results, followed by andyText and andyURL, each on its own
        // line.
        assertTrue(text.contains("Answers: 1 / 1") && text.endsWith("\nBeat that\nhttps://example.com/quiz"));
    }

    @Test
    public void thePoolGivesTheFirstQuestionsOrARandomDraw() {
        String[] pool = { q("A", ""), q("B", ""), q("C", ""), q("D", "") };
        // Asks for two questions from a pool of four; without randomizing, the first two come in
        // order.
        start(quiz("home", "'number_of_questions':'2',", pool));
        assertEquals("1 of 2", label());
        assertEquals("A", questionText());
        answer("A+");
        assertEquals("B", questionText());
        answer("B+");
        assertTrue(questionText().contains("Answers: 2 / 2"));

        start(quiz("home", "'number_of_questions':'2','randomize_question_order':'1',", pool));
        HashSet < String > firstQuestions = new HashSet < String > ();
        // If the first question of each draw were uniform over four, all 20 rounds matching would
        // have a chance of (1/4)^19, about 4e-12.
        for (int i = 0; i < 20; i++) {
            assertEquals("1 of 2", label());
            firstQuestions.add(questionText());
            // Each right answer is the question text plus "+", so the test can answer whichever
            // question was drawn.
            answer(questionText() + "+");
            answer(questionText() + "+");
            assertTrue(questionText().contains("Answers: 2 / 2"));
            answer("Try Again");
        }
        assertTrue(firstQuestions.size() > 1);
    }

    @Test
    public void answerBoxesAreGlobalOrEachQuestionsOwn() {
        String two = ",'number_of_answers':'2'";
        // The screen-wide number_of_answers of 3 wins over question A's own 2, and B, which has
        // none, also gets 3.
        start(quiz("home", "'number_of_answers':'3',", q("A", two), q("B", "")));
        assertEquals(3, shownButtons().size());
        answer("A+");
        assertEquals(3, shownButtons().size());

        // With no screen setting, A's own 2 is used, and B shows all four answers: the right one
        // and three wrong ones.
        start(quiz("home", "", q("A", two), q("B", "")));
        assertEquals(2, shownButtons().size());
        answer("A+");
        assertEquals(4, shownButtons().size());
    }

    @Test
    public void questionImagesComeFromADrawableOrAnImageURL() throws Exception {
        // The server hands out the app's own bt_blank drawable, so both image sources give the
        // same picture.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/bt_blank.png"));
        String url = serve("/image.png", 200, png);
        String fromURL = ",'isImageIncluded':'1','imageURLSmallDevice':'" + url + "'";
        start(quiz("home", "", q("A", ",'isImageIncluded':'1','ImageNameIphoneLandscape':'bt_blank.png'"),
                q("B", fromURL), q("C", fromURL), q("D", "")));
        assertEquals(View.VISIBLE, quiz().questionImageView.getVisibility());
        // Question A's image is the drawable named by ImageNameIphoneLandscape with its extension
        // dropped, as getDrawableByName does.
        assertEquals(R.drawable.bt_blank, shadowOf(quiz().questionImageView.getDrawable()).getCreatedFromResId());
        // Holding the server keeps B's image download waiting, so the test can see the question
        // before its image arrives.
        hold = new CountDownLatch(1);
        answer("A+");
        assertEquals(View.VISIBLE, quiz().questionImageView.getVisibility());
        Drawable blank = quiz().questionImageView.getDrawable();
        assertEquals("the question shows before its image", R.drawable.bt_blank, shadowOf(blank).getCreatedFromResId());
        hold.countDown();
        waitFor(() -> quiz().questionImageView.getDrawable() != blank);
        assertNotNull(quiz().questionImageView.getDrawable());
        // The image was saved under the cache name derived from its URL.
        assertTrue(BT_fileManager.doesCachedFileExist(BT_strings.getSaveAsFileNameFromURL(url)));
        answer("B+");
        assertEquals(View.VISIBLE, quiz().questionImageView.getVisibility());
        // C uses the same URL, and the hit count is still one, so its image came from the saved
        // file.
        assertEquals(1, serverHits.get());
        answer("C+");
        // D has no isImageIncluded, so the image view is gone.
        assertEquals(View.GONE, quiz().questionImageView.getVisibility());
    }

    @Test
    public void noQuestionsOrAFailedDownloadShowAnError() throws Exception {
        // A quiz with neither childItems nor a dataURL shows the errorItems alert.
        start("{'itemId':'home','itemType':'NAD_advanced_quiz'}");
        assertEquals(activity.getString(R.string.errorItems), alertMessage());

        // A 404 with an empty body is a failed download, so the errorDownloadingData alert shows
        // after the spinner closes.
        start(quiz("home", "'dataURL':'" + serve("/missing", 404, new byte[0]) + "',"));
        waitFor(() -> !(shownDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.errorDownloadingData), alertMessage());
    }
}

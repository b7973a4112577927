/*
 * Tests reading a page aloud with Robolectric's TextToSpeech shadow. Each test serves page from a
 * local HTTP server and starts MainActivity on its address. Choosing the read item makes the app
 * fetch the page, split its paragraphs into sentences and speak them one at a time, and each
 * completed utterance moves on to the next. The tests check what is spoken, what ReadDuration
 * shows, and how the playbutton controls and the reading settings change both.
 */
package com.calvolin.wwwspeakchina.activity;

import static com.calvolin.wwwspeakchina.activity.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvolin.wwwspeakchina.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    private HttpServer server;
    /**
     * The handler reads this field on each request, so a test may replace the page before asking
     * for it to be read.
     */
    private String page = "<html><body><div>菜单</div><p>第一句。第二句！</p><p>第三句</p></body></html>";
    private MainActivity activity;

    @Before
    public void serveThePage() throws IOException {
        // Port 0 lets the system choose a free port, and the start intent's Url carries the chosen
        // one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // start is given only a Url extra, so the page fetched is this server's.
        activity = start(new Intent().putExtra("Url", "http://127.0.0.1:" + server.getAddress().getPort() + "/news.html"));
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    private String spoken() {
        // Reads the last TextToSpeech created. Its last spoken text stays null until a sentence is
        // spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private String shown() {
        return ((TextView) activity.findViewById(R.id.ReadDuration)).getText().toString();
    }

    /** Chooses the menu item and waits for the page to be fetched and the first sentence spoken. */
    private void readThePage() throws InterruptedException {
        menu(activity, R.id.speak_page);
        // Waits up to 200 rounds of 50 ms, about ten seconds, while the server answers. Each round
        // runs the main looper so the app's posted steps can happen.
        for (int wait = 0; wait < 200 && spoken() == null; wait++) {
            Thread.sleep(50);
            idle();
        }
    }

    private void press(String button) {
        // Finds the control by its label among the touchable views inside playbutton; a missing
        // label fails the test.
        for (View v : activity.findViewById(R.id.playbutton).getTouchables()) {
            if (((Button) v).getText().toString().equals(button)) {
                v.performClick();
                return;
            }
        }
        fail("no button " + button);
    }

    @Test
    public void readsTheParagraphsSentenceBySentence() throws InterruptedException {
        readThePage();

        // The div text is not read. 。 and ！ end a sentence and stay with it, and the end of a
        // paragraph ends one too.
        assertEquals("第一句。", spoken());
        assertEquals("第一句。", shown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playbutton).getVisibility());
        // Reporting an utterance as completed moves to the next sentence and speaks it.
        activity.onUtteranceCompleted("done");
        assertEquals("第二句！", spoken());
        assertEquals("第二句！", shown());
        activity.onUtteranceCompleted("done");
        assertEquals("第三句", spoken());
        assertEquals(3, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size());
        // A completion after the last sentence speaks nothing more, so the count of spoken texts
        // stays at 3.
        activity.onUtteranceCompleted("done");
        assertEquals("the last sentence ends the reading", 3,
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size());
    }

    @Test
    public void controlsMoveThroughTheSentences() throws InterruptedException {
        readThePage();

        press("暂停");
        // Play after pause speaks the paused sentence again, which makes a second spoken text.
        press("播放");
        assertEquals("play repeats the paused sentence", 2,
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size());
        assertEquals("第一句。", spoken());
        press("下一句");
        assertEquals("第二句！", shown());
        press("下一句");
        // Next on the last sentence stays there and shows a toast. Previous on the first sentence
        // does the same below.
        press("下一句");
        assertEquals("第三句", shown());
        assertEquals("已经是最后一句！", ShadowToast.getTextOfLatestToast());
        press("上一句");
        press("上一句");
        press("上一句");
        assertEquals("第一句。", shown());
        assertEquals("已经是第一句！", ShadowToast.getTextOfLatestToast());
        press("下一句");
        // From the second sentence, 从头 goes back to the first.
        press("从头");
        assertEquals("第一句。", shown());
        // Close hides both the controls and the sentence text.
        press("关闭");
        assertEquals(View.GONE, activity.findViewById(R.id.playbutton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ReadDuration).getVisibility());
    }

    @Test
    public void pausingTwiceStillResumesThePausedSentence() throws InterruptedException {
        readThePage();

        press("暂停");
        // A second pause must not lose the paused sentence, and after next then previous a pause
        // still holds sentence one.
        press("暂停");
        press("播放");
        assertEquals("第一句。", spoken());
        press("下一句");
        press("上一句");
        press("暂停");
        press("播放");
        assertEquals("第一句。", spoken());
    }

    @Test
    public void aPageWithoutParagraphsReadsNothing() throws InterruptedException {
        page = "<html><body><div>菜单</div></body></html>";
        menu(activity, R.id.speak_page);
        // spoken() stays null here, so the wait is for speak_text to be set. The extra sleep and
        // idle let the rest of the app's handling run.
        for (int wait = 0; wait < 200 && activity.speak_text == null; wait++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        idle();

        // Every control is pressed with no sentences, and none of them may speak or show text.
        press("从头");
        press("上一句");
        press("下一句");
        press("暂停");
        press("播放");
        assertNull(spoken());
        assertEquals("", shown());
    }

    @Test
    public void settingsChangeHowThePageIsRead() throws InterruptedException {
        page = "<p>Growth was 3.5 percent. Prices rose</p>";
        menu(activity, R.id.setup);
        SetupActivity setup = next(activity, SetupActivity.class);
        // A stored rate of 10 shows as progress 9. The bars below are set to 14 and 7, which are
        // saved as 15 and 8.
        assertEquals(9, ((SeekBar) setup.findViewById(R.id.speech_rate)).getProgress());
        ((SeekBar) setup.findViewById(R.id.speech_rate)).setProgress(14);
        ((SeekBar) setup.findViewById(R.id.pitch)).setProgress(7);
        ((Spinner) setup.findViewById(R.id.language)).setSelection(2);
        setup.save_click(null);

        assertEquals("15", config("06"));
        assertEquals("8", config("07"));
        assertEquals("English US", config("08"));
        readThePage();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Bundle engineParams = ReflectionHelpers.getField(tts, "mParams");
        // The stored tenths reach the engine as hundredths: rate 15 becomes 150 and pitch 8
        // becomes 80.
        assertEquals(150, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(new Locale("en", "us"), shadowOf(tts).getCurrentLanguage());
        // Any period ends a sentence, so the one inside 3.5 splits it into "Growth was 3." and "5
        // percent.".
        assertEquals("Growth was 3.", spoken());
        activity.onUtteranceCompleted("done");
        assertEquals("5 percent.", spoken());
    }
}

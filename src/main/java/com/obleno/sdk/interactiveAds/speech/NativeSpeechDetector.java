/*
 * Detects a trigger keyword with Android's built-in SpeechRecognizer. The constructor reads
 * timing, keywords and language from the ad's params and prepares the recognizer, its listener and
 * the recognition intent. reset() posts startListening after silenceStartPosition ms on the main
 * looper, which starts recognition and posts loadExtendableTime after silenceDuration ms to stop
 * it. Listener callbacks turn recognizer output into a keyword match, a noSpeech action or an
 * error, and speechStarted pairs SPEECH_RECORDING_ENDED with SPEECH_RECORDING_STARTED. onFinish
 * stops recognition, drops pending runnables and destroys the recognizer.
 */
package com.obleno.sdk.interactiveAds.speech;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class NativeSpeechDetector extends SpeechDetector {

    private String language = null;
    /**
     * Set by handleResults on a match, after which onPartialResults ignores further partial
     * results.
     */
    boolean keywordDetected = false;
    /**
     * True between onReadyForSpeech and the first ENDED event; every ENDED emission checks it and
     * clears it.
     */
    boolean speechStarted = false;
    /**
     * Holds one permit, so partial-result handling processes one bundle at a time.
     */
    private final Semaphore resultsLock = new Semaphore(1);

    public NativeSpeechDetector(Context context, InteractiveEvent interactiveEvent, int silenceStartPosition, int silenceDuration){
        super(context, interactiveEvent, silenceStartPosition, silenceDuration);

        try {
            Map<String, String> params = this.ad.getMethod().getParams();

            // The language query runs only when informational logging is on, since
            // languageReceiver does nothing but log what it receives.
            if (Logger.getEnabledBehaviors().contains(LoggingBehavior.INFORMATIONAL)) {
                Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
                this.context.sendOrderedBroadcast(detailsIntent, null, languageReceiver, null, Activity.RESULT_OK, null, null);
            }

            // These values replace the ones passed to the constructor, parsed from the same
            // params. A non-numeric value throws into the catch.
            this.silenceStartPosition = Integer.parseInt(params.get("silenceStartPosition"));
            this.silenceDuration = Integer.parseInt(params.get("silenceDuration"));
            keywords = SdkUtils.parseJsonArray(params.get("triggerKeyword"));
            language = params.get("language");
            // Turns a locale such as en_US into the tag form en-US. A missing language param
            // throws here, before handler is created, so reset() then schedules nothing.
            language = language.replace("_", "-");

            // Uses the main looper, since SpeechRecognizer must be driven from the main thread.
            handler = new Handler(Looper.getMainLooper());

            stopListeningRunnable = new Runnable() {
                @Override
                public void run() {
                    loadExtendableTime();
                }
            };

            startListeningRunnable = new Runnable() {
                @Override
                public void run() {
                    startListening();
                }
            };

            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.context);
            speechRecognizer.setRecognitionListener(recognitionListener);

            recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.context.getPackageName());
            // Up to 10 hypotheses come back, and containsKeyword checks all of them, so a keyword
            // in a lower-ranked guess still counts.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
            // All three silence hints take silenceDuration in ms.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, this.silenceDuration);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, this.silenceDuration);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, this.silenceDuration);

            if (language != null && !language.isEmpty()) {
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                recognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{language});
            } else {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Invalid language");
            }

        } catch (Throwable t) {
            // Any failure is reported as an error. Fields assigned after the failing step stay
            // null, and the null checks in later methods skip them.
            this.notifyError(t.getMessage());
        }
    }

    RecognitionListener recognitionListener = new RecognitionListener() {

        @Override
        public void onBeginningOfSpeech() {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag4, "onBeginningOfSpeech");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag4, "onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag4, "onEndOfSpeech");
        }

        @Override
        public void onError(int error) {
            // ERROR_NO_MATCH, meaning nothing was recognised, becomes the noSpeech action, and
            // every other code becomes an error. In both cases the pending runnables are dropped
            // and the recognizer is destroyed.
            Logger.log(LoggingBehavior.ERRORS, logTag4, String.valueOf(error));
            if (speechStarted) {
                speechStarted = false;
                notifyEvent(OblenoAdEvent.AdEventType.SPEECH_RECORDING_ENDED);
            }
            if (error == SpeechRecognizer.ERROR_NO_MATCH) {
                notifyEventWithAction(noSpeechValue);
            } else {
                notifyError("Error code: " + error);
            }
            cancelCallbacks();
            notifyListenerFinished();
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onPartialResults(Bundle bundle) {
            // The acquire is uninterruptible, and the permit is always released in finally, even
            // when a throwable is swallowed.
            resultsLock.acquireUninterruptibly();
            try {
                // handleResults runs only until a keyword is found. A match stops listening, ends
                // recording and destroys the recognizer at once instead of waiting for the final
                // results.
                if (!keywordDetected && handleResults(bundle)) {
                    if (speechStarted) {
                        speechStarted = false;
                        notifyEvent(OblenoAdEvent.AdEventType.SPEECH_RECORDING_ENDED);
                    }
                    cancelCallbacks();
                    loadExtendableTime();
                    notifyListenerFinished();
                }
            } catch (Throwable t) {
            } finally {
                resultsLock.release();
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            // Marks the start of capture; every later path checks speechStarted before sending the
            // matching ENDED event.
            notifyEvent(OblenoAdEvent.AdEventType.SPEECH_RECORDING_STARTED);
            speechStarted = true;
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag4, "onReadyForSpeech");

        }

        @Override
        public void onResults(Bundle bundle) {
            if (speechStarted) {
                speechStarted = false;
                notifyEvent(OblenoAdEvent.AdEventType.SPEECH_RECORDING_ENDED);
            }
            // Final results are matched the same way. The return value is not needed, because the
            // recognizer is destroyed right after.
            handleResults(bundle);
            cancelCallbacks();
            notifyListenerFinished();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag4, "RmsChanged: " + rmsdB);
        }
    };

    /**
     * Logs the keywords and all hypotheses joined by commas in either case. On a match it calls
     * runOnMainThread and sets keywordDetected.
     */
    private boolean handleResults(Bundle bundle) {
        List<String> strings = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (containsKeyword(strings, keywords)) {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag4, "Keyword detected", Logger.Category.REPORTING_ADS, new HashMap<String, Object>() {{
                put("keywords", TextUtils.join(",", keywords));
                put("detected", TextUtils.join(",", strings));
            }});
            runOnMainThread();
            keywordDetected = true;
            return true;
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag4, "Keyword not detected", Logger.Category.REPORTING_ADS, new HashMap<String, Object>() {{
                put("keywords", TextUtils.join(",", keywords));
                put("detected", TextUtils.join(",", strings));
            }});
        }
        return false;
    }

    /**
     * True when any hypothesis contains any keyword, ignoring case: ["by now", "buy now"] with
     * keyword "Buy" matches on the second hypothesis.
     */
    private boolean containsKeyword(List<String> strings, List<String> keywords) {
        for (String string : strings) {
            for (String keyword : keywords) {
                if (string.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Unlike the Lex variant, this also requires language. Only the presence of each key is
     * checked.
     */
    static boolean hasRequiredParams(Map<String, String> params) {
        return params.containsKey("silenceStartPosition") && params.containsKey("silenceDuration") && params.containsKey("triggerKeyword") && params.containsKey("language");
    }

    BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        private String languagePreference;
        private List<String> supportedLanguages;

        @Override
        public void onReceive(Context context, Intent intent) {
            // getResultExtras(true) gives an empty bundle when the broadcast carries none, so the
            // key checks below never see null.
            Bundle results = getResultExtras(true);
            if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                languagePreference = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
            }
            if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
            }

            StringBuilder sb = new StringBuilder();
            if (supportedLanguages != null) {
                for (String language : supportedLanguages) {
                    sb.append(language).append(", ");
                }
            }
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag4, "languagePreference= " + languagePreference + " supportedLanguages= " + sb.toString());
        }
    };


    SpeechRecognizer speechRecognizer;

    Handler handler;
    Runnable startListeningRunnable;
    Runnable stopListeningRunnable;
    Intent recognizerIntent;


    /**
     * stopListening ends capture, after which the recognizer reports final results or an error to
     * the listener. ENDED is sent here if recording had started.
     */
    private void loadExtendableTime() {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        if (speechStarted) {
            speechStarted = false;
            notifyEvent(OblenoAdEvent.AdEventType.SPEECH_RECORDING_ENDED);
        }
    }

    /**
     * Releases the recognizer. The onResults, onError and onFinish paths all end here.
     */
    private void notifyListenerFinished() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }


    private static final String logTag4 = "c";

    /**
     * Removes both pending runnables so that a late start or stop cannot act after the session has
     * ended.
     */
    private void cancelCallbacks() {
        if (handler != null) {
            if (startListeningRunnable != null) {
                handler.removeCallbacks(startListeningRunnable);
            }
            if (stopListeningRunnable != null) {
                handler.removeCallbacks(stopListeningRunnable);
            }
        }
    }

    /**
     * With silenceDuration at 0 or below, no stop is scheduled, and the recognizer's own
     * end-of-speech detection ends the session.
     */
    private void startListening() {
        if (speechRecognizer != null) {
            speechRecognizer.startListening(recognizerIntent);
            if (silenceDuration > 0) {
                handler.postDelayed(stopListeningRunnable, silenceDuration);
            }
        }
    }

    @Override
    protected void onFinish() {
        // Order matters here. Stopping first sends ENDED while speechStarted is still set; the
        // pending runnables are dropped next, and the recognizer is destroyed last.
        loadExtendableTime();
        cancelCallbacks();
        notifyListenerFinished();
    }

    @Override
    public void reset() {
        // Delays the start by silenceStartPosition ms: 2000 waits 2 s before listening begins.
        if (handler != null && startListeningRunnable != null) {
            handler.postDelayed(startListeningRunnable, silenceStartPosition);
        }
    }
}

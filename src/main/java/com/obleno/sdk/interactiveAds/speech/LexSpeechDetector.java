/*
 * Detects a trigger keyword in speech by recording microphone audio and sending it to an Amazon
 * Lex bot for a transcript. The constructor builds the Lex client, the encoder, the voice-activity
 * and timeout settings, and a recorder whose consumer stream feeds a buffered audioStream. reset()
 * schedules startRecording after silenceStartPosition ms and, on a worker thread, builds the
 * PostContentRequest over that stream. startRecording schedules loadExtendableTime after
 * silenceDuration ms, which starts the transcription thread and stops the recorder. The transcript
 * is matched against keywords, and onFinish cancels the recorder, the task and any pending
 * runnables.
 */
package com.obleno.sdk.interactiveAds.speech;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.amazon.blueshift.bluefront.android.audio.encoder.OpusEncoder;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.lex.interactionkit.config.InteractionConfig;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.AudioRecordingTask;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.AudioRecordingTaskListener;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.AudioTimeouts;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.LexAudioRecorder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.LexAudioRecorderBuilder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.AudioEncoder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.BufferedAudioEncoder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.L16PcmEncoder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.vad.config.DnnVADConfig;
import com.amazonaws.mobileconnectors.lex.interactionkit.utils.AudioEncoding;
import com.amazonaws.mobileconnectors.lex.interactionkit.utils.CreateLexServiceRequest;
import com.amazonaws.mobileconnectors.lex.interactionkit.utils.ResponseType;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.lexrts.AmazonLexRuntime;
import com.amazonaws.services.lexrts.AmazonLexRuntimeClient;
import com.amazonaws.services.lexrts.model.PostContentRequest;
import com.amazonaws.services.lexrts.model.PostContentResult;
import com.amazonaws.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LexSpeechDetector extends SpeechDetector {

    LexSpeechDetector(Context context, InteractiveEvent interactiveEvent, String name, String alias, String identityId, String region, int silenceStartPosition, int silenceDuration) {
        super(context, interactiveEvent, silenceStartPosition, silenceDuration);
        // Bot name and alias select the Lex bot, and this config also supplies the audio encoding
        // and the VAD thresholds used further down.
        this.interactionConfig = new InteractionConfig(name, alias);

        // Regions.fromName throws on a name it does not know. The catch then keeps the field's
        // initial US_EAST_1, which is also what the log reports, because field initializers have
        // already run by this point.
        try {
            this.region = Regions.fromName(region);
        } catch (Throwable e) {
            Logger.log(LoggingBehavior.ERRORS, logTag3,
                    "Invalid region for " + LexSpeechDetector.class.getSimpleName() + ": " + e.getMessage()
                            +". Switching to default region: " + this.region.getName());
        }

        credentialsProvider = new CognitoCredentialsProvider(identityId, this.region);

        clientConfig = new ClientConfiguration();
        // Prefixes INTERACTION_CLIENT to any non-blank default user agent with no separator
        // between them, or uses INTERACTION_CLIENT alone when the default is blank.
        clientConfig.setUserAgent(!StringUtils.isBlank(clientConfig.getUserAgent()) ? "INTERACTION_CLIENT" + clientConfig.getUserAgent() : "INTERACTION_CLIENT");
        lexRuntime = new AmazonLexRuntimeClient(credentialsProvider, clientConfig);

        // triggerKeyword holds JSON array text, and the parsed list is what containsKeyword
        // matches transcripts against.
        keywords = SdkUtils.parseJsonArray((String) interactiveEvent.getMethod().getParams().get("triggerKeyword"));

        // Runs on handler2, and so on the main looper, once reset's delay of silenceStartPosition
        // ms has passed.
        startRecordingRunnable = new Runnable() {
            @Override
            public void run() {
                startRecording();
            }
        };

        // Posted by startRecording so that recording stops and transcription starts
        // silenceDuration ms after recording began.
        finishListeningRunnable = new Runnable() {
            @Override
            public void run() {
                loadExtendableTime();
            }
        };

        // An LPCM config gets 16-bit PCM and any other encoding gets Opus. The encoder's media
        // type is later passed into the request built in reset().
        audioEncoder = AudioEncoding.LPCM.equals(interactionConfig.getAudioEncoding())
                ? new BufferedAudioEncoder(new L16PcmEncoder()) : new BufferedAudioEncoder(new OpusEncoder());

        // Both timeouts take silenceDuration, so their sum in the buffer size below is twice that
        // value.
        audioTimeouts = new AudioTimeouts(silenceDuration, silenceDuration);

        vadConfig = new DnnVADConfig(
                interactionConfig.getLrtThreshold(),
                interactionConfig.getStartPointingThreshold(),
                interactionConfig.getEndPointingThreshold());

        // room for the whole recording at 16000 samples per second, 2 bytes per sample
        int bufferSize = ((int) (TimeUnit.SECONDS.convert(audioTimeouts.getMaxSpeechTimeout() + audioTimeouts.getNoSpeechTimeout(), TimeUnit.MILLISECONDS))) * 16000 * 2;
        // The conversion to seconds rounds down, so 2500 ms per timeout gives 5 s and 5*16000*2 =
        // 160000 bytes. Any failure here leaves audioRecorder and audioStream null, which makes
        // reset() do nothing.
        try {
            audioRecorder = new LexAudioRecorderBuilder(this.context)
                    .audioEncoder(audioEncoder)
                    .audioTimeouts(audioTimeouts)
                    .dnnVADConfig(vadConfig)
                    .build();

            // The request built in reset() reads from this stream, so audio the recorder writes to
            // its consumer stream reaches Lex through it.
            audioStream = new BufferedInputStream(audioRecorder.getConsumerStream(), bufferSize);

        } catch (Throwable e) {
            Logger.log(LoggingBehavior.ERRORS, logTag3,
                    "Could not start " + LexSpeechDetector.class.getSimpleName() + " with reason: " + e.getMessage());
        }
    }

    /**
     * Case-insensitive substring test under Locale.ROOT: "Tell me MORE" matches keyword "more". An
     * empty keyword list yields false.
     */
    private boolean containsKeyword(String input, List<String> keywords) {
        for (String keyword : keywords) {
            if (input.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checks only that the keys exist. create() parses their values afterwards, and the bot
     * settings come from LexSettings rather than from these params.
     */
    static boolean hasRequiredParams(Map<String, String> params){
        boolean result = params.containsKey("silenceStartPosition") && params.containsKey("silenceDuration") && params.containsKey("triggerKeyword");
        return result;
    }

    private static String logTag3 = "b";
    private Regions region = Regions.US_EAST_1;
    private final InteractionConfig interactionConfig;
    private final CognitoCredentialsProvider credentialsProvider;
    final ClientConfiguration clientConfig;
    private final AmazonLexRuntime lexRuntime;
    /**
     * Null when construction failed; notifyListenerFinished and reset both check it.
     */
    private LexAudioRecorder audioRecorder;
    private InputStream audioStream;
    private final AudioEncoder audioEncoder;
    private AudioTimeouts audioTimeouts;
    private final DnnVADConfig vadConfig;
    /**
     * Stays null until reset's worker thread succeeds, and transcribeAudio skips the call while it
     * is null.
     */
    private PostContentRequest postContentRequest;
    private final Runnable startRecordingRunnable;
    /**
     * Bound to the main looper, so both runnables run on the UI thread. The base constructor has
     * already set context when this initializer runs.
     */
    private final Handler handler2 = new Handler(context.getMainLooper());
    private Thread recognitionThread;
    /**
     * Set once per instance and never cleared, so at most one transcription thread is ever
     * started.
     */
    private boolean transcribing = false;
    /**
     * Becomes true when a recording task starts, and gates the SPEECH_RECORDING_ENDED event.
     */
    private boolean speechRecording = false;
    Runnable finishListeningRunnable;
    /**
     * Starts transcription on its own thread, then stops the recorder and reports the end of
     * recording.
     */
    private void loadExtendableTime() {
        transcribeAudio();
            notifyListenerFinished();
    }

    private void notifyListenerFinished() {
        // The isCancelled guard turns a second call into a no-op, for example from onFinish after
        // the timer has fired, so ENDED is sent at most once per recorder.
        if(this.audioRecorder != null && !this.audioRecorder.isCancelled()){
            this.audioRecorder.cancel();
            if(speechRecording)
                notifyEvent(OblenoAdEvent.AdEventType.SPEECH_RECORDING_ENDED);

        }
    }

    private void startRecording() {
        try {
            // The listener is empty, so outcomes come only from the stop timer and the
            // transcription, not from recording callbacks.
            recordingTask = new AudioRecordingTask(audioRecorder, new AudioRecordingTaskListener() {
            });
            recordingTask.execute();
            speechRecording = true;
            // The stop timer starts together with recording: a silenceDuration of 3000 stops it 3
            // s later.
            handler2.postDelayed(finishListeningRunnable, silenceDuration);
        } catch (Exception e) {
            this.notifyError(e.getMessage());
        }
    }

    AudioRecordingTask recordingTask;

    /**
     * Needs reset() to have built postContentRequest. If that has not finished when the timer
     * fires, nothing is transcribed.
     */
    private void transcribeAudio() {
        if(!transcribing && postContentRequest != null) {
                transcribing = true;
                // postContent is a blocking network call, which Android forbids on the main thread
                // where this method runs.
                recognitionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                try {
                    PostContentResult result = lexRuntime.postContent(postContentRequest);
                        String input = result.getInputTranscript();
                            // An empty transcript reports the noSpeech action, and the keyword
                            // check below still runs on it.
                            if(input.isEmpty())
                                notifyEventWithAction(noSpeechValue);
                            if (containsKeyword(input, keywords)) {
                                Logger.log(LoggingBehavior.INFORMATIONAL, logTag3, "Keyword detected", Logger.Category.REPORTING_ADS, new HashMap<String, Object>() {
                                    {
                                        put("keywords", TextUtils.join(",", keywords));
                                        put("detected", input);
                                    }
                                });
                                // A match hands off to runOnMainThread, while no match is only
                                // logged.
                                runOnMainThread();
                            } else {
                                Logger.log(LoggingBehavior.INFORMATIONAL, logTag3, "Keyword not detected", Logger.Category.REPORTING_ADS, new HashMap<String, Object>() {
                                    {
                                        put("keywords", TextUtils.join(",", keywords));
                                        put("detected", input);
                                    }
                                });
                            }

                        // The stream is closed after postContent returns, whether or not a keyword
                        // matched. An exception above skips this close.
                        if (audioStream != null) {
                            audioStream.close();
                        }
                    } catch (Exception e) {
                        // Failures, including a null transcript reaching isEmpty, go to
                        // notifyError on this worker thread.
                        notifyError("postContent error: " + e.getMessage());
                    }
                }
            });
            recognitionThread.start();
            }
        }

    @Override
    protected void onFinish() {
        // Cancels the recorder, which may send ENDED, then cancels the task with interruption. It
        // then drops the pending runnables so neither fires after finishing.
        notifyListenerFinished();
        if (recordingTask != null) {
            recordingTask.cancel(true);
        }
        if(handler2 != null){
            if(startRecordingRunnable != null){
                handler2.removeCallbacks(startRecordingRunnable);
            }
            if(finishListeningRunnable != null){
                handler2.removeCallbacks(finishListeningRunnable);
            }

        }
    }

    @Override
    public void reset() {
        // Does nothing when the recorder failed to build in the constructor.
        if(audioRecorder != null && audioStream != null) {
            if(handler2 != null && startRecordingRunnable != null){
                handler2.postDelayed(startRecordingRunnable, silenceStartPosition);
            }
            // The request is built off the main thread while the start delay runs. It must exist
            // before the stop timer fires, or transcribeAudio skips the call.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // ResponseType.TEXT is requested, and only the input transcript of the
                        // result is read.
                        postContentRequest =
                                CreateLexServiceRequest.generatePostContentRequest(null, interactionConfig, credentialsProvider, ResponseType.TEXT, audioStream, audioEncoder.getMediaType().toString());
                    } catch (Throwable t) {
                        Logger.log(LoggingBehavior.ERRORS, logTag3,
                                "Amazon-Error: " + t.getClass().getSimpleName() + ": " + t.getMessage());
                    }

                }
            }).start();
        }


    }
}

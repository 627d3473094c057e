/*
 * Adds voice input to an EditText. bindEditText puts a microphone icon in the right
 * compound-drawable slot and installs a touch listener that calls startRecognize when a finger
 * lifts over that icon. startRecognize creates a new SpeechRecognizer on each tap and asks for
 * free-form zh-CN recognition. On a result it writes the top candidate into the field. The
 * recognizer is destroyed after either a result or an error, so none outlives its own tap.
 */
package com.belmedor.fushunxing.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belmedor.fushunxing.activity.R;

import java.util.ArrayList;

/**
 * 语音输入: 输入框右侧显示话筒图标, 点击图标开始识别, 最佳结果填入输入框
 */
public class RecordUtil {

	public static void bindEditText(final Context context, final EditText editText) {
		// Reads the current drawables first so the left, top and bottom ones survive; only the
		// right slot, index 2, is replaced.
		Drawable[] drawables = editText.getCompoundDrawables();
		editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
				context.getResources().getDrawable(R.drawable.icon_speech), drawables[3]);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The right drawable is fetched on each touch, so the hit area follows whatever
				// icon is set now.
				Drawable icon = editText.getCompoundDrawables()[2];
				// 只处理落在右侧图标上的点击
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= editText.getWidth() - editText.getPaddingRight()
								- icon.getBounds().width()) {
					// Hit test example: with width 400, right padding 10 and a 40 px icon, only x
					// values from 350 upward start recognition.
					startRecognize(context, editText);
					// Returning true consumes the release, so the field gets no normal click
					// handling for it; every other event returns false and is handled as usual.
					return true;
				}
				return false;
			}
		});
	}

	private static void startRecognize(final Context context, final EditText editText) {
		final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		recognizer.setRecognitionListener(new RecognitionListener() {
			@Override
			public void onResults(Bundle results) {
				ArrayList<String> texts = results
						.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				// An empty or missing candidate list leaves the text untouched, but the recognizer
				// is still destroyed below.
				if (texts != null && texts.size() > 0) {
					editText.setText(texts.get(0));
					// Puts the cursor after the inserted text rather than at its start.
					editText.setSelection(editText.length());
				}
				// Released here and in onError, because each tap creates its own recognizer.
				recognizer.destroy();
			}

			@Override
			public void onError(int error) {
				Toast.makeText(context, "未能识别,请重试", Toast.LENGTH_SHORT).show();
				recognizer.destroy();
			}

			@Override
			public void onReadyForSpeech(Bundle params) {
			}

			@Override
			public void onBeginningOfSpeech() {
			}

			@Override
			public void onRmsChanged(float rmsdB) {
			}

			@Override
			public void onBufferReceived(byte[] buffer) {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onPartialResults(Bundle partialResults) {
			}

			@Override
			public void onEvent(int eventType, Bundle params) {
			}
		});
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Language is fixed to zh-CN regardless of the device locale.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		recognizer.startListening(intent);
	}
}

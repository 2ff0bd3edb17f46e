/*
 * Runs a Morse-code practice screen on an Android surface. This thread redraws the canvas in a
 * loop. Touches on one on-screen key are timed into dots and dashes. A second timer thread,
 * started by the first touch, groups those marks into a katakana character and plays that
 * character's sound. Three threads share timeP, timeA, pushFlg, signals, signal, data and scrn:
 * this render loop, the caller of onTouchEvent, and the timer. Each of them changes that state
 * only while holding the SurfaceHolder as a lock. Time is counted in ticks of about 10 ms; the
 * dot/dash boundary is kept in SharedPreferences, and the music-stream volume is set by an
 * on-screen slider, applied in onResume and put back in onPause.
 */
package jp.eldeza.apli.morsecodetrial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Besides the render loop, the public methods take the names of Activity callbacks but are plain
 * methods, so they act only when called with the Activity's events. onResume must run before the
 * volume slider or onPause is used, because it is the only place am is set.
 */
public class MainThread extends Thread {
	
	/**
	 * Values of scrn. SCRN_MAIN is the input screen and SCRN_SET the boundary-measuring screen.
	 * SCRN_LIST is set when the code table replaces the activity's content view.
	 */
	public static final int SCRN_MAIN  = 0;
	public static final int SCRN_LIST = 1;
	public static final int SCRN_SET = 2;
	
	private SurfaceHolder holder;	//サーフェイスホルダー
	/**
	 * The screen size and centre are read once in the constructor. Every rectangle, hit test and
	 * slider position is placed relative to them, so a size change after construction is not
	 * picked up.
	 */
	private int SCREEN_WIDTH = 0;
	private int SCREEN_HEIGHT = 0;
	private int CENTER_X = 0;
	private int CENTER_Y = 0;
	/**
	 * Read by both this render loop and the timer thread, so setting it to false through
	 * setThreadLoop ends both loops.
	 */
	private volatile boolean loopFlg = true;		//ループフラグ
	private Activity context;
	private int scrn = SCRN_MAIN;		//画面
	private Paint pBLACK = null;
	private Paint pWHITE = null;
	private Paint pYELLOW = null;
	private Paint pWHITE2 = null;
	private Paint pWHITE3 = null;
	private Paint pBLUE = null;
	private Paint pRED = null;
	private String title = null;		//タイトル
	private SharedPreferences preferences = null;
	private Editor editor = null;
	/**
	 * vol is the app's music level as a float from 0 to volMax, and volPos is the same level as 0
	 * to 200 pixels along the slider. For example, volMax 15 and volPos 150 give vol 11.25, which
	 * is applied to the stream as 11.
	 */
	private float vol = 0;
	private float volPos = 100;
	private float volMax = 0;
	private AudioManager am = null;
	/**
	 * The music-stream level found in onResume, which onPause writes back.
	 */
	private int musicVolume = 0;
	/**
	 * Stays null until the first touch creates it; mainProc uses that null to decide whether to
	 * draw the start label.
	 */
	private Thread timeThd = null;
	/**
	 * Ticks the key has been held in the current press. It is reset to 0 on each down event and
	 * capped at 10000.
	 */
	private int timeP = 0;
	/**
	 * Ticks since the last release, capped at 10000. It starts at the cap, so no character can be
	 * cut until a release first resets it to 0.
	 */
	private int timeA = 0;
	private boolean pushFlg = false;
	/**
	 * One ・ or ― per release for the character being keyed. The timer joins and clears the list
	 * when the gap reaches MOJIKUGIRI.
	 */
	private ArrayList<String> signals = null;
	private String signal = "";
	/**
	 * The kana matched to the last joined code in signal, or empty when the code matched nothing.
	 */
	private String data = "";
	private MediaPlayer mp = null;
	/**
	 * Dot/dash boundary in ticks: a press shorter than this is a dot. The default of 10 ticks is
	 * about 100 ms.
	 */
	private int TANTYOUHANTEI = 10;
	/**
	 * The gap in ticks that ends a character. It is three times the boundary and is recomputed
	 * wherever the boundary changes; a boundary of 10 gives 30 ticks, about 300 ms.
	 */
	private int MOJIKUGIRI = TANTYOUHANTEI * 3;
	
	/**
	 * Only reads the display size and the saved boundary, and builds the paints. The audio manager
	 * is not obtained here, so am stays null until onResume.
	 */
	public MainThread(SurfaceHolder holder, Activity context, Handler handler) {
		
		this.holder   = holder;
		this.context  = context;
		
		//ディスプレイ情報取得
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		this.SCREEN_WIDTH = display.getWidth();
		this.SCREEN_HEIGHT = display.getHeight();
		this.CENTER_X = SCREEN_WIDTH / 2;
		this.CENTER_Y = SCREEN_HEIGHT / 2;
		
		this.pBLACK = new Paint();
		this.pBLACK.setColor(Color.BLACK);
		
		this.pWHITE = new Paint();
		this.pWHITE.setColor(Color.WHITE);
		this.pWHITE.setTextSize(40);
		
		this.pWHITE2 = new Paint();
		this.pWHITE2.setColor(Color.WHITE);
		this.pWHITE2.setStrokeWidth(2);
		this.pWHITE2.setStyle(Paint.Style.STROKE);
		
		this.pWHITE3 = new Paint();
		this.pWHITE3.setColor(Color.WHITE);
		this.pWHITE3.setTextSize(25);		
		
		this.pYELLOW = new Paint();
		this.pYELLOW.setColor(Color.YELLOW);
		this.pYELLOW.setTextSize(40);
		
		this.pBLUE = new Paint();
		this.pBLUE.setColor(Color.BLUE);
		
		this.pRED = new Paint();
		this.pRED.setColor(Color.RED);
		
		// The same preference file holds the boundary read here and the vol value that onResume
		// reads and onPause writes.
		this.preferences = this.context.getSharedPreferences("morsecodetraining", Activity.MODE_PRIVATE);
		this.editor = preferences.edit();
		TANTYOUHANTEI = preferences.getInt("TANTYOUHANTEI", 10);
		MOJIKUGIRI = TANTYOUHANTEI * 3;
		this.timeA = 10000;
		
		this.signals = new ArrayList<String>();
	}
	
	@Override
	public void run() {
		Canvas canvas = null;
		while(this.loopFlg) {
			try{
				canvas = this.holder.lockCanvas();
			
				if(canvas != null) {
					synchronized(holder) {
						mainProc(canvas);
					}
				}

			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(canvas != null) {
					this.holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Because it takes the holder lock, the flag changes between frames rather than in the middle
	 * of mainProc or a timer tick. The current frame and tick still finish before their loops see
	 * the new value.
	 */
	public void setThreadLoop(boolean loopFlg) {
		
		synchronized(holder) {
			this.loopFlg = loopFlg;
		}
	}
	
	// タッチイベント
	public boolean onTouchEvent(final MotionEvent event) {
		
		try{
			synchronized(this.holder) {
				if(this.timeThd == null) {
					// Ticks about every 10 ms. While the key is held it counts timeP. Otherwise it
					// counts timeA, and on the one tick where timeA reaches MOJIKUGIRI it turns
					// the collected marks into a character.
					this.timeThd = new Thread() {
						@Override
						public void run() {
							while(loopFlg) {
								synchronized(holder) {
									// 押下時間を計測
									if(pushFlg) {
										// The caps keep both counters bounded during very long
										// holds or idle spells; 10000 ticks is roughly 100
										// seconds.
										if(timeP < 10000) {
											timeP++;
										}
										
									} else {
										if(timeA < 10000) {										
											timeA++;
										}
										
										// 文字切り出し
										if(timeA == MOJIKUGIRI) {
											signal = "";
											// For example, a short release then a long one give ・
											// and ―, which join to ・― and match the first branch
											// as イ.
											for(int i=0; i<signals.size(); i++) {
												signal = signal + signals.get(i);
											}
											signals.clear();
											// Each branch sets data to one kana and plays that
											// kana's raw sound. The code strings must stay in step
											// with the ・ and ― marks added on release and with the
											// rows shown by dspList.
											if("・―".equals(signal)) {
												data = "イ";
												// A new player is created for every recognised
												// character, and its completion listener stops and
												// releases it. mp is simply overwritten by the next
												// character.
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound1);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・―・―".equals(signal)) {
												data = "ロ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound2);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・・・".equals(signal)) {
												data = "ハ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound3);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・―・".equals(signal)) {
												data = "ニ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound4);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・・".equals(signal)) {
												data = "ホ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound5);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・".equals(signal)) {
												data = "ヘ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound6);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・・―・・".equals(signal)) {
												data = "ト";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound7);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・・―・".equals(signal)) {
												data = "チ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound8);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("――・".equals(signal)) {
												data = "リ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound9);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・・・・".equals(signal)) {
												data = "ヌ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound10);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・――・".equals(signal)) {
												data = "ル";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound11);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・―――".equals(signal)) {
												data = "ヲ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound12);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・―".equals(signal)) {
												data = "ワ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound13);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・―・・".equals(signal)) {
												data = "カ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound14);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("――".equals(signal)) {
												data = "ヨ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound15);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・".equals(signal)) {
												data = "タ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound16);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―――".equals(signal)) {
												data = "レ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound17);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―――・".equals(signal)) {
												data = "ソ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound18);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・――・".equals(signal)) {
												data = "ツ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound19);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("――・―".equals(signal)) {
												data = "ネ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound20);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・―・".equals(signal)) {
												data = "ナ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound21);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・・・".equals(signal)) {
												data = "ラ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound22);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();

											} else if("―".equals(signal)) {
												data = "ム";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound23);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・・―".equals(signal)) {
												data = "ウ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound24);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・―・・―".equals(signal)) {
												data = "ヰ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound25);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・・――".equals(signal)) {
												data = "ノ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound26);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・―・・・".equals(signal)) {
												data = "オ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound27);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・・・―".equals(signal)) {
												data = "ク";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound28);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・――".equals(signal)) {
												data = "ヤ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound29);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・・―".equals(signal)) {
												data = "マ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound30);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・――".equals(signal)) {
												data = "ケ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound31);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("――・・".equals(signal)) {
												data = "フ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound32);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("――――".equals(signal)) {
												data = "コ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound33);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・―――".equals(signal)) {
												data = "エ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound34);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・―・――".equals(signal)) {
												data = "テ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound35);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("――・――".equals(signal)) {
												data = "ア";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound36);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・―・―".equals(signal)) {
												data = "サ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound37);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・―・・".equals(signal)) {
												data = "キ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound38);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・・――".equals(signal)) {
												data = "ユ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound39);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・・・―".equals(signal)) {
												data = "メ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound40);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・・―・―".equals(signal)) {
												data = "ミ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound41);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("――・―・".equals(signal)) {
												data = "シ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound42);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・――・・".equals(signal)) {
												data = "ヱ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound43);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("――・・―".equals(signal)) {
												data = "ヒ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound44);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―・・―・".equals(signal)) {
												data = "モ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound45);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();

											} else if("・―――・".equals(signal)) {
												data = "セ";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound46);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("―――・―".equals(signal)) {
												data = "ス";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound47);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else if("・―・―・".equals(signal)) {
												data = "ン";
												mp = MediaPlayer.create(context.getApplicationContext(), R.raw.sound48);
												mp.setOnCompletionListener(new OnCompletionListener() {
													@Override
											        public void onCompletion(MediaPlayer mp) {
														//mediaplayerを停止する
														mp.stop();
														//mediaplayerを破棄する
														mp.release();
											        }
												});
												mp.start();
												
											} else {
												data = "";
											}
											
										}
									}
								}
								try {
									// This sleep sets the tick length. That is why the screen
									// prints tick counts followed by a 0 to read as milliseconds.
									// Time spent waiting for the holder lock makes real ticks a
									// little longer.
									sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							try {
								// Once loopFlg is cleared, the timer waits for the render thread
								// to finish as well.
								MainThread.this.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					this.timeThd.start();
					// The touch that starts the timer is used up here. Until then mainProc shows
					// the key with its start label.
					return true;
				}

				// This is the hit area of the press button: the same rectangle mainProc draws, 200
				// pixels wide centred on CENTER_X and 200 pixels high ending at CENTER_Y. Touches
				// exactly on the edges are excluded. Once a press has begun there, its release counts
				// wherever it lands.
				if(this.pushFlg || (event.getX() > CENTER_X - 100
						&& event.getX() < CENTER_X + 100
						&& event.getY() > CENTER_Y - 200
						&& event.getY() < CENTER_Y)) {
					// A down event starts a new press and sets timeP to 0, so the timer measures
					// this press from zero.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						this.pushFlg = true;
						this.timeP = 0;
					
					} else if(this.pushFlg && event.getAction() == MotionEvent.ACTION_UP) {
						// On the settings screen the press length becomes the new boundary and is
						// saved. For example, a 15-tick press sets the boundary to 15 and the
						// character gap to 45.
						if(this.scrn == MainThread.SCRN_SET) {
							TANTYOUHANTEI = timeP;
							MOJIKUGIRI = TANTYOUHANTEI * 3;
							this.editor.putInt("TANTYOUHANTEI", timeP);
							this.editor.commit();

						} else {
							// A press exactly equal to the boundary counts as a dash. With
							// boundary 10, a 9-tick press gives ・ and a 10-tick press gives ―.
							if(this.timeP < TANTYOUHANTEI) {
								this.signals.add("・");
							} else {
								this.signals.add("―");
							}
						}
						this.pushFlg = false;
						this.timeA = 0;
					}
				}
				
				// Slider touch band: 240 pixels wide around the centre and the strip from
				// SCREEN_HEIGHT-380 to SCREEN_HEIGHT-320 where the outline is drawn. It is checked
				// for every action, separately from the key test above, so dragging along it
				// changes the level.
				if(event.getX() >= CENTER_X - 120
						&& event.getX() <= CENTER_X + 120
						&& event.getY() >= SCREEN_HEIGHT - 380) {
					if(event.getY() <= SCREEN_HEIGHT - 320) {
						// x is clamped to 0..200 from the slider's left end, so touches in the
						// 20-pixel side margins give the minimum or the maximum. Example: with
						// CENTER_X 360, a touch at x 410 gives pos 410 - 260 = 150.
						float pos = 0;
						if(event.getX() > CENTER_X + 100){
							pos = (CENTER_X + 100) - (CENTER_X - 100);
						} else if(event.getX() < CENTER_X - 100){
							pos = (CENTER_X - 100) - (CENTER_X - 100);
						} else {
							pos = event.getX() - (CENTER_X - 100);
						}
						if(200 >= pos && pos >= 0) {
							this.volPos = pos;
							// The level is scaled to the stream's maximum and truncated when
							// applied; am comes from onResume. Example: volMax 15 and pos 100 give
							// vol 7.5, applied as 7.
							this.vol = this.volMax * pos/200;
							am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)vol, 0);							
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
		
	/**
	 * Reports the active screen; within this code scrn changes only through the options menu.
	 */
	public int getScrn() {
		return this.scrn;
	}

	/**
	 * Draws one whole frame from the shared state. Because run calls it under the holder lock, the
	 * counters it prints agree with the timer's latest tick. The black rectangle first covers the
	 * previous frame.
	 */
	private void mainProc(Canvas canvas) throws Exception {
		
		canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, this.pBLACK);
		
		//----------------------------
		// ロケーション
		//----------------------------
		if(this.scrn == MainThread.SCRN_SET) {
			this.title = "【長短境界時間設定画面】";
			// Centres the title roughly by counting each character as one text-size wide, which
			// suits full-width characters.
			canvas.drawText(this.title, SCREEN_WIDTH / 2 - this.title.length() * this.pWHITE3.getTextSize() / 2, 20, this.pWHITE3);
			canvas.drawText("短点と長点を区別する境目になる", 10, 55, this.pWHITE3);
			canvas.drawText("長短境界時間を設定します。", 10, 80, this.pWHITE3);
			canvas.drawText("※境界時間は自動で保存されます。", 10, 105, this.pWHITE3);
			// The boundary is in ticks, so printing it with a trailing 0 shows milliseconds: 10
			// ticks is displayed as 100ミリ秒.
			canvas.drawText("長短境界時間：" + TANTYOUHANTEI + "0ミリ秒", this.CENTER_X - 170, 130, this.pWHITE3);

		} else {
			this.title = "【モースル信号入力画面】";
			canvas.drawText(this.title, SCREEN_WIDTH / 2 - this.title.length() * this.pWHITE3.getTextSize() / 2, 20, this.pWHITE3);
			canvas.drawText("対応しているモールス信号を入力すると", 10, 55, this.pWHITE3);
			canvas.drawText("音声に変換されます。", 10, 80, this.pWHITE3);
			canvas.drawText("現在：" + this.timeP + "0ミリ秒　境界：" + TANTYOUHANTEI + "0ミリ秒", this.CENTER_X - 170, 105, this.pWHITE3);
			canvas.drawText("入力信号：" + this.signal, this.CENTER_X - 170, 130, this.pWHITE3);
			canvas.drawText("対応文字：" + this.data, this.CENTER_X - 170, 155, this.pWHITE3);
		}
		
		//----------------------------
		// 押下ボタン
		//----------------------------
		if(this.timeThd == null) {
			canvas.drawRect(this.CENTER_X - 100, this.CENTER_Y - 200, this.CENTER_X + 100, this.CENTER_Y, this.pBLUE);
			
			this.title = "スタート";
			canvas.drawText(this.title, SCREEN_WIDTH / 2 - this.title.length() * this.pWHITE.getTextSize() / 2, SCREEN_HEIGHT / 2 - 100, this.pWHITE);
		
		} else {
			if(this.pushFlg) {
				canvas.drawRect(this.CENTER_X - 100, this.CENTER_Y - 200, this.CENTER_X + 100, this.CENTER_Y, this.pYELLOW);
				this.title = "押下中";
				canvas.drawText(this.title, SCREEN_WIDTH / 2 - this.title.length() * this.pWHITE.getTextSize() / 2, SCREEN_HEIGHT / 2 - 100, this.pWHITE);
			
			} else {
				canvas.drawRect(this.CENTER_X - 100, this.CENTER_Y - 200, this.CENTER_X + 100, this.CENTER_Y, this.pBLUE);
				this.title = "押下位置";
				canvas.drawText(this.title, SCREEN_WIDTH / 2 - this.title.length() * this.pWHITE.getTextSize() / 2, SCREEN_HEIGHT / 2 - 100, this.pWHITE);
			}
		}
		
		//---------------------------
		// 音量
		//---------------------------
		Path path = new Path();
		path.moveTo(this.CENTER_X - 100, SCREEN_HEIGHT - 350);
		path.lineTo(this.CENTER_X - 100 + this.volPos, SCREEN_HEIGHT - 350 - (this.volPos*3/20));
		path.lineTo(this.CENTER_X - 100 + this.volPos, SCREEN_HEIGHT - 350 + (this.volPos*3/20));
		path.lineTo(this.CENTER_X - 100, SCREEN_HEIGHT - 350);
		canvas.drawPath(path, this.pYELLOW);
		
		// Outline of the full-scale slider. Its vertical span from SCREEN_HEIGHT-380 to
		// SCREEN_HEIGHT-320 is the touch band that onTouchEvent checks.
		Path path2 = new Path();
		path2.moveTo(this.CENTER_X - 100, SCREEN_HEIGHT - 350);
		path2.lineTo(this.CENTER_X + 100, SCREEN_HEIGHT - 380);
		path2.lineTo(this.CENTER_X + 100, SCREEN_HEIGHT - 320);
		path2.lineTo(this.CENTER_X - 100, SCREEN_HEIGHT - 350);
		canvas.drawPath(path2, this.pWHITE2);
	}
	
	/**
	 * No items are added here, because onPrepareOptionsMenu rebuilds them each time the menu
	 * opens.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
        return true;
    }
	
	/**
	 * Clears the menu and rebuilds it so the items suit the current screen: list and settings
	 * entries on the input screen, a back entry elsewhere, and the two web entries always. The
	 * numeric ids are the cases handled in onOptionsItemSelected.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if(this.scrn == MainThread.SCRN_MAIN) {
			menu.add(Menu.NONE, 1, Menu.NONE, "対応モールス信号一覧");
			menu.add(Menu.NONE, 2, Menu.NONE, "長短境界時間設定");
		} else {
			menu.add(Menu.NONE, 3, Menu.NONE, "戻る");
		}
		menu.add(Menu.NONE, 4, Menu.NONE, "プライバシーポリシー");
		menu.add(Menu.NONE, 5, Menu.NONE, "Sample Studio Home Page");
		return true;
    }

	/**
	 * Returns false for an unknown id, so the item is left for other handlers.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case 1:
			// Replaces the activity's content view with the code table. Unlike the next two cases,
			// this screen change does not take the holder lock.
			this.scrn = MainThread.SCRN_LIST;
			this.dspList();
			break;
		case 2:
			// Both screen changes reset the counters under the holder lock, so the timer cannot
			// overwrite them. Setting timeA back to its cap keeps a stale gap from cutting a
			// character on the new screen.
			synchronized(holder) {
				this.scrn = MainThread.SCRN_SET;
				this.timeP = 0;
				this.timeA = 10000;
			}
			break;
		case 3:
			synchronized(holder) {
				this.scrn = MainThread.SCRN_MAIN;
				this.timeP = 0;
				this.timeA = 10000;
			}
			break;
		case 4:
			// Both web entries replace the content view with the main layout and load a page into
			// its WebView. Only the second one enables JavaScript.
			context.setContentView(R.layout.main);
			WebView webView = context.findViewById(R.id.webview);
			webView.loadUrl("https://apps.example/android_appli/ex/privacy_policy.html");
			break;
		case 5:
			context.setContentView(R.layout.main);
			WebView webView2 = context.findViewById(R.id.webview);
			webView2.getSettings().setJavaScriptEnabled(true);
			webView2.loadUrl("https://apps.example/home/");
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the code table as a vertical layout holding an empty black title view above a list,
	 * then makes it the activity's content view. Its 48 rows repeat the codes matched in the timer
	 * thread, so a code changed there must be changed here too. Item clicks do nothing.
	 */
	public void dspList() {
		ListView listview = new ListView(this.context);
		
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.TOP);
		layout.setScrollbarFadingEnabled(false);
		
		TextView title = new TextView(this.context);
		title.setBackgroundColor(Color.BLACK);
		title.setTextSize(20);
		layout.addView(title);
		layout.addView(listview);
		
		ArrayList<String> dataList = new ArrayList<String>();
		dataList.add("イ　　　　　　：・―");
		dataList.add("ロ　　　　　　：・―・―");
		dataList.add("ハ　　　　　　：―・・・");
		dataList.add("二　　　　　　：―・―・");
		dataList.add("ホ　　　　　　：―・・");
		dataList.add("ヘ　　　　　　：・");
		dataList.add("ト　　　　　　：・・―・・");
		dataList.add("チ　　　　　　：・・―・");
		dataList.add("リ　　　　　　：――・");
		dataList.add("ヌ　　　　　　：・・・・");
		dataList.add("ル　　　　　　：―・――・");
		dataList.add("ヲ　　　　　　：・―――");
		dataList.add("ワ　　　　　　：―・―");
		dataList.add("カ　　　　　　：・―・・");
		dataList.add("ヨ　　　　　　：――");
		dataList.add("タ　　　　　　：―・");
		dataList.add("レ　　　　　　：―――");
		dataList.add("ソ　　　　　　：―――・");
		dataList.add("ツ　　　　　　：・――・");
		dataList.add("ネ　　　　　　：――・―");
		dataList.add("ナ　　　　　　：・―・");
		dataList.add("ラ　　　　　　：・・・");
		dataList.add("ム　　　　　　：―");
		dataList.add("ウ　　　　　　：・・―");
		dataList.add("ヰ　　　　　　：・―・・―");
		dataList.add("ノ　　　　　　：・・――");
		dataList.add("オ　　　　　　：・―・・・");
		dataList.add("ク　　　　　　：・・・―");
		dataList.add("ヤ　　　　　　：・――");
		dataList.add("マ　　　　　　：―・・―");
		dataList.add("ケ　　　　　　：―・――");
		dataList.add("フ　　　　　　：――・・");
		dataList.add("コ　　　　　　：――――");
		dataList.add("エ　　　　　　：―・―――");
		dataList.add("テ　　　　　　：・―・――");
		dataList.add("ア　　　　　　：――・――");
		dataList.add("サ　　　　　　：―・―・―");
		dataList.add("キ　　　　　　：―・―・・");
		dataList.add("ユ　　　　　　：―・・――");
		dataList.add("メ　　　　　　：―・・・―");
		dataList.add("ミ　　　　　　：・・―・―");
		dataList.add("シ　　　　　　：――・―・");
		dataList.add("ヱ　　　　　　：・――・・");
		dataList.add("ヒ　　　　　　：――・・―");
		dataList.add("モ　　　　　　：―・・―・");
		dataList.add("セ　　　　　　：・―――・");
		dataList.add("ス　　　　　　：―――・―");
		dataList.add("ン　　　　　　：・―・―・");
		
		
		// Each row is inflated from the listview layout resource, which this ArrayAdapter
		// constructor requires to be a TextView.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, R.layout.listview, dataList);

		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		context.setContentView(layout);
	}

	public void onResume() {
		// This sets am, which onPause and the volume slider both use. The current music volume is
		// kept in musicVolume so that onPause can restore it, and the app's own level is applied in
		// its place.
		this.am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		this.volMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// 初期音量を取得
		this.vol = preferences.getFloat("vol", -1);
		if(this.vol == -1){
			vol = volMax / 2;
			this.volPos = 100;
		}
		am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)vol, 0);
		// Derives the slider position from the level so a saved level is drawn correctly. For
		// example, vol 11.25 out of 15 gives volPos 150.
		this.volPos = vol * 200 / volMax;
	}

	/**
	 * Gives the music stream back the level found in onResume, and saves the app's own level,
	 * unrounded, for the next onResume. It uses am, so onResume must have run first.
	 */
	public void onPause() {
		am.setStreamVolume(AudioManager.STREAM_MUSIC, this.musicVolume, 0);
		this.editor.putFloat("vol", this.vol);
		this.editor.commit();
	}
}

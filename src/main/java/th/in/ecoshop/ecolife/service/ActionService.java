/*
 * Tracks one activity session. GPS fixes arrive through onGPSUpdate, which stores speed, sums
 * distance and picks the travel mode from speed bands. A handler tick every second, started by
 * onStartCommand, turns the current speed and mode into CO2 saved, eco points, trees and calories.
 * Each tick writes these to the shared Point and broadcasts them. The user's answer to a
 * travel-mode question comes back through a local broadcast receiver. Ending conditions (no fix,
 * no movement, unstable GPS, speeding) open ServiceDialog and stop the service, and onDestroy
 * releases GPS, sound and the receiver.
 */
package th.in.ecoshop.ecolife.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import th.in.ecoshop.ecolife.Constant;
import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Point;
import th.in.ecoshop.ecolife.domain.Result;
import th.in.ecoshop.ecolife.gps.GPSCallback;
import th.in.ecoshop.ecolife.gps.GPSManager;

public class ActionService extends Service implements GPSCallback {

	/**
	 * Same instance as EcolifeApplication.point, so values written each tick are visible to the
	 * rest of the app.
	 */
	Point point;
	/**
	 * Tuning values (thresholds, rates, minimum speeds) loaded once in onCreate.
	 */
	Result.Static constant;
    private GPSManager gpsManager = null;

    /**
     * Latest fix speed from Location.getSpeed, in metres per second; stays 0 until fixes pass the
     * warm-up.
     */
    private double speed = 0.0D;

    public static final String BROADCAST_ACTION = "th.in.ecoshop.ecolife.service.actionevent";
    public static final String BROADCAST_GPS_UPDATE = "th.in.ecoshop.ecolife.service.gpsupdate";
    public static final String BROADCAST_CHOICE_ACTION = "th.in.ecoshop.ecolife.service.choice";
    public static final String BROADCAST_CHOICE_RESULT = "th.in.ecoshop.ecolife.service.choice.result";
    public static final String BROADCAST_STOP_ACTION = "th.in.ecoshop.ecolife.service.stopaction";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ACCURACY = "accuracy";
    public static final String EXTRA_LASTUPDATE = "lastupdate";

    public static final String EXTRA_COUNTER 		= "counter";
    public static final String EXTRA_DISTANCE 		= "distance";
    public static final String EXTRA_ECOPOINT 		= "ecopoint";
    public static final String EXTRA_SPEED 			= "speed";
    public static final String EXTRA_WALKING_COUNTER		= "w_counter";
    public static final String EXTRA_RUNNING_COUNTER		= "r_counter";
    public static final String EXTRA_BICYCLING_COUNTER		= "b_counter";
    public static final String EXTRA_TREE			= "tree";
    public static final String EXTRA_BURN			= "burn";
    public static final String EXTRA_CO2			= "co2";
    

    /**
     * Type codes are ordered on purpose: the CO2 step treats any value from WALKING to BICYCLING
     * as non-driving and any greater value as driving, so new codes must keep that order.
     */
    public static final int ACTION_TYPE_NONE = 0;
    public static final int ACTION_TYPE_WALKING = 0x0010;
    public static final int ACTION_TYPE_RUNNING = 0x0020;
    public static final int ACTION_TYPE_BICYCLING = 0x0030;
    public static final int ACTION_TYPE_DRIVING_ECO = 0x0040;
    public static final int ACTION_TYPE_DRIVING_NONECO = 0x0050;
    
    /**
     * Delays count one-second handler ticks: 1800 ticks (30 minutes) between driving questions,
     * 120 ticks (2 minutes) to wait for a first fix, and 20 ticks of warm-up or fix silence.
     */
    private final int COUNTDOWN_ASKING_IF_DRIVE_DELAY = 60 * 30;
    private final int INITIAL_GPS_NOTFOUND_DELAY = 60 * 2;
    private final int GPS_UNSTABLE_DELAY = 20;

    private final Handler handler = new Handler();

    private Intent intent;
    private Intent gpsUpdateIntent;

    /**
     * Ticks with a fix; it is pre-incremented in DisplayLoggingInfo, so it only grows once
     * lastGpsUpdate is non-zero.
     */
    private long counter = 0L;
    /**
     * Ticks spent waiting for the first fix since the service was created.
     */
    private long initGpsCounter = 0;
    
    /**
     * Starts one above the 1800 limit so the first driving question may be asked at once; reset to
     * 0 after asking, then counted back up one per tick.
     */
    private int countToAskIfDrivingDelay = COUNTDOWN_ASKING_IF_DRIVE_DELAY + 1;
    
    /**
     * Sums of speed over ticks spent in each mode, i.e. rough metres per mode.
     */
    private double walkingCounter = 0;
    private double runningCounter = 0;
    private double bicyclingCounter = 0;
	private double distance = 0.0;
	private double ecopoint = 0.0;
	private double tree = 0.0;
    private double burn = 0.0;
	double co2_save = 0.0;
    /**
     * Mode that is shown and scored; set by onGPSUpdate or by the user's choice through the
     * receiver.
     */
    private int actionType = ACTION_TYPE_NONE;


    private boolean overMaximumSpeed = false;
    private int lastChangeActionTime = 0;
    
    /**
     * Consecutive fixes in each speed band; entering a band resets the others, so a mode switches
     * only after an unbroken run.
     */
    private int walkingCount = 0;
    private int runningCount = 0;
    private int bicyclingCount = 0;
    private int drivingCount = 0;
    /**
     * Consecutive driving fixes at or above 22.22 m/s; 0 means not speeding, which both lets the
     * alarm start and allows eco-driving points.
     */
    private int drivingLimitCounter = 0;

	BroadcastReceiver broadcastReceiver;
	/**
	 * Sound id of the loaded alarm; alarmStream holds the looping stream id returned by play,
	 * needed to stop it.
	 */
	int alarm;
	int alarmStream;
    /**
     * 0 means no fix since the last start; otherwise the wall-clock millis of the latest fix.
     */
    long lastGpsUpdate = 0l;
    SoundPool soundPool;

    /**
     * -1 until the first fix reports an accuracy.
     */
    private float accuracy = -1.0f;

    @Override
    public void onCreate() {
        super.onCreate();

        // Reuses a Point already held by the application, so a recreated service keeps writing to
        // the same object.
        if (EcolifeApplication.point == null) {
            EcolifeApplication.point = new Point();
        }

        this.point = EcolifeApplication.point;

    	constant = new Constant(getApplicationContext()).getData();
        // One stream is enough: the only sound played here is the looping speed alarm.
        soundPool = new SoundPool( 1, AudioManager.STREAM_MUSIC, 1 );
        alarm = soundPool.load(getApplicationContext(), R.raw.alarm, 0);

        this.intent = new Intent(BROADCAST_ACTION);
        this.gpsUpdateIntent = new Intent(BROADCAST_GPS_UPDATE);
        this.gpsManager = new GPSManager();

        this.gpsManager.startListening(getApplicationContext());
        this.gpsManager.setGPSCallback(this);

		
		// Handles the user's answer to the travel-mode question; the extra defaults to the current
		// type, and all run counts are cleared so the classifier needs a fresh run before
		// overriding the choice.
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				//obtaining result;
				
                actionType = intent.getIntExtra(EXTRA_TYPE, actionType);

                bicyclingCount = walkingCount = runningCount = drivingCount = 0;

			}
		};
		
		// Local registration matches the local broadcast sent by ServiceDialog.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_CHOICE_RESULT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start forgets the last fix so the no-fix countdown applies again; removing the
        // callback first keeps a single tick loop when the service is started twice.
        lastGpsUpdate = 0L;
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            DisplayLoggingInfo();

            // E.g. once counter passes time_threshold while distance is still below
            // distance_threshold, the session ends with save=true.
            if (counter > constant.time_threshold && distance < constant.distance_threshold) {
                showStopDialog("You didn't move much, Huh?.\nExit and then try again.",true);
            }

            // Reposted every time; only onDestroy removes it.
            ActionService.this.handler.postDelayed(this, 1000L);
        }
    };


    private void DisplayLoggingInfo() {
        // show gps update
        gpsUpdateIntent.putExtra(EXTRA_ACCURACY, this.accuracy);
        gpsUpdateIntent.putExtra(EXTRA_LASTUPDATE, lastGpsUpdate);

        sendBroadcast(gpsUpdateIntent);


        // Without a fix nothing is scored and counter does not advance; after 121 such ticks the
        // session ends without saving.
        if (lastGpsUpdate == 0) {
            initGpsCounter++;
            if (initGpsCounter > INITIAL_GPS_NOTFOUND_DELAY) {
                showStopDialog("Sorry, Cannot locate your location. Please try again later.", false);
            }
        }
        else {
            // While the 30-minute gap after a driving question runs, the no-movement check is
            // skipped.
            if (countToAskIfDrivingDelay < COUNTDOWN_ASKING_IF_DRIVE_DELAY) {
                countToAskIfDrivingDelay++;
            }
            else if (counter > INITIAL_GPS_NOTFOUND_DELAY) {
                if (distance==0) {
                    showStopDialog(getString(R.string.msg_stop), false);
                    return ;
                }
            }


            // Per-tick CO2 rates scale linearly with speed; e.g. speed 10 m/s and co2 1 give
            // 10/13.8 ≈ 0.725 for the car and 10/16.875 ≈ 0.593 otherwise, so a driving tick saves
            // about 0.132.
            double carGramPerMeter = speed / 13.8f * constant.co2;
            double otherGramPerMeter = speed / 16.875 * constant.co2;

            double treeTHWithoutEcoDrive = carGramPerMeter * constant.tree;
            double treeTHWithEcoDrive = otherGramPerMeter * constant.tree;

            // Walking, running and bicycling are credited the full car emission as saved; driving
            // only the difference; an activity not yet known is credited nothing.
            if (actionType != ACTION_TYPE_NONE && actionType <= ACTION_TYPE_BICYCLING) {
                co2_save = co2_save + (carGramPerMeter - 0);
            } else if (actionType > ACTION_TYPE_BICYCLING) {
                co2_save = co2_save + (carGramPerMeter - otherGramPerMeter);
            }
            // Eco driving earns points and trees only while not over the speed limit; non-eco
            // driving earns nothing here. Burn grows by a fixed amount per tick: 0.5 bicycling,
            // 0.3 walking, 1 running.
            if (actionType == ACTION_TYPE_DRIVING_ECO) {
                if(drivingLimitCounter==0){
                    ecopoint +=speed*constant.drive;
                    tree+=speed*constant.cod;
                }
            } else if (actionType == ACTION_TYPE_BICYCLING) {
                bicyclingCounter += speed;
                ecopoint += speed * constant.bicycle;
                tree += speed * constant.cob;
                burn += 0.5;
            } else if (actionType == ACTION_TYPE_WALKING) {
                walkingCounter += speed;
                ecopoint += speed * constant.walk_run;
                tree += speed * constant.cow;
                burn += 0.3f;
            } else if (actionType == ACTION_TYPE_RUNNING) {
                runningCounter += speed;
                ecopoint += speed * constant.walk_run;
                tree +=speed*constant.cow;
                burn+=1;
            }
            // Point holds truncated integers as strings; e.g. tree 250 with tree_invert 100 stores
            // "2".
            point.setBurn((int) burn + "");
            point.setTree((int) (tree / (float) constant.tree_invert) + "");
            point.setSaveCo2((int) co2_save + "");
            point.setUserId(EcolifeApplication.getUser(this).getId());
            point.setDistance((int) distance + "");
            point.setTime((int) counter + "");
            point.setEcopoint((int) ecopoint + "");

            // Activity code for Point: 1 for walking or running, 2 for bicycling, 3 for eco
            // driving, 0 for none or non-eco driving.
            int resultActionType = 0;

            switch (actionType) {
                case ACTION_TYPE_WALKING:
                case ACTION_TYPE_RUNNING:
                    resultActionType = 1;
                    break;
                case ACTION_TYPE_BICYCLING:
                    resultActionType = 2;
                    break;
                case ACTION_TYPE_DRIVING_ECO:
                    resultActionType = 3;
                    break;
                default:
                    break;
            }

            point.setActivity(resultActionType + "");

            // counter is incremented here, once per tick with a fix, and the new value is sent.
            this.intent.putExtra(EXTRA_COUNTER, ++this.counter);
            this.intent.putExtra(EXTRA_DISTANCE, distance);
            this.intent.putExtra(EXTRA_ECOPOINT, ecopoint);
            this.intent.putExtra(EXTRA_TYPE, actionType);
            this.intent.putExtra(EXTRA_SPEED, speed);
            this.intent.putExtra(EXTRA_WALKING_COUNTER, walkingCounter);
            this.intent.putExtra(EXTRA_RUNNING_COUNTER, runningCounter);
            this.intent.putExtra(EXTRA_BICYCLING_COUNTER, bicyclingCounter);
            // Tree count in whole units, computed like the value stored in Point.
            this.intent.putExtra(EXTRA_TREE, (int) Math.floor(tree / (float)constant.tree_invert));
            this.intent.putExtra(EXTRA_BURN, burn);
            this.intent.putExtra(EXTRA_CO2,co2_save);
            sendBroadcast(this.intent);


            // After 20 ticks, a gap of over 20 seconds since the last fix ends the session with
            // save=true; e.g. a last fix 25 s ago gives 25 > 20.
            if (counter > GPS_UNSTABLE_DELAY) {
                int lastGpsCounter = (int) ((System.currentTimeMillis() - lastGpsUpdate) / 1000);
                if (lastGpsCounter > GPS_UNSTABLE_DELAY) {
                    showStopDialog("Sorry, your GPS is unstable. Please try again later.", true);
                } 
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not offered.
        return null;
    }

    @Override
    public void onDestroy() {
        // The tick stops first so no tick runs against the released GPS manager or sound pool.
        handler.removeCallbacks(sendUpdatesToUI);

    	this.gpsManager.stopListening();
        this.gpsManager.setGPSCallback(null);
        this.gpsManager = null;
        soundPool.stop(alarmStream);
        soundPool.release();
  
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        
        super.onDestroy();
    }

    @Override
    public void onGPSUpdate(Location location) {
        // Accuracy and time are recorded for every fix, which also lets DisplayLoggingInfo leave
        // its waiting-for-fix branch.
        this.accuracy = location.getAccuracy();
        this.lastGpsUpdate = System.currentTimeMillis();

        // The first 20 counted ticks are warm-up: speed, distance and mode stay unchanged.
        if (this.counter <= 20)
            return;

        this.speed  = location.getSpeed();
        
        // Distance sums speeds, which equals metres only when fixes arrive about once per second.
        this.distance += this.speed;

        // Candidate mode; it stays the current type until a band's run is long enough.
        int action = actionType;

        // Bands are checked from fastest down, so a speed falls in the highest band whose minimum
        // it reaches. Driving needs 10 consecutive fixes, the others 11 (count > 10); e.g. the
        // 10th fix at or above min_drive makes the candidate eco driving.
        if (speed >= constant.min_drive) {
            drivingCount++;
            walkingCount = runningCount = bicyclingCount = 0;
            if(drivingCount>=10){
                action = ACTION_TYPE_DRIVING_ECO;
            }
        } else if (speed >= constant.min_bicycle) {

            bicyclingCount++;
            walkingCount = runningCount = drivingCount = 0;
            if(bicyclingCount>10){
                action = ACTION_TYPE_BICYCLING;
            }
        } else if (speed >= constant.min_run) {
            runningCount++;
            walkingCount = bicyclingCount = drivingCount = 0;
            if(runningCount>10){
                action = ACTION_TYPE_RUNNING;
            }
        } else {

            walkingCount++;
            runningCount = bicyclingCount = drivingCount = 0;
            if(walkingCount>10){
                action = ACTION_TYPE_WALKING;
            }
        }
        
        // actionType for showing the text.
        // if action is around, we should not switch it.

        if (this.actionType == ACTION_TYPE_DRIVING_ECO ||
            this.actionType == ACTION_TYPE_DRIVING_NONECO ||
                action == ACTION_TYPE_DRIVING_ECO) {

            // Reached when driving or about to drive: if the candidate is no longer driving and
            // the 30-minute gap has passed, the user is asked for the mode instead of switching;
            // actionType stays until the answer arrives, and the gap restarts.
            if (countToAskIfDrivingDelay >= COUNTDOWN_ASKING_IF_DRIVE_DELAY && action != ACTION_TYPE_DRIVING_ECO) {
                this.startActivity(
                		new Intent(this, ServiceDialog.class)
                		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                		.putExtra(EXTRA_TYPE, ServiceDialog.TYPE_TRAVELCHOICE));
                countToAskIfDrivingDelay = 0;
            }

            else if (speed >= 22.22f) {

                // 22.22 m/s is about 80 km/h; at or above it the trip counts as non-eco driving.
                actionType = ACTION_TYPE_DRIVING_NONECO;

                if(drivingLimitCounter==0){
                    // The alarm loops (loop -1) from the first fast fix until a slower fix stops
                    // it or the service is destroyed.
                    alarmStream = soundPool.play(alarm, 1, 1, 0, -1, 1);
                }
                drivingLimitCounter++;

                // stop after more than 10 consecutive updates over the limit
                if(drivingLimitCounter>10){
                	overMaximumSpeed = true;
                    showStopDialog("You drive too fast!\nTry again later.", true);
                }
            }
            else{

                // Any slower driving fix, including one while the question gap still runs, counts
                // as eco driving again.
                actionType = ACTION_TYPE_DRIVING_ECO;

                soundPool.stop(alarmStream);
                //Reset warning counter
                drivingLimitCounter = 0;
            }
        }
        else {
            // Non-driving modes switch directly to the candidate.
            actionType = action;
        }

    }

    /**
     * Opens the end-of-session dialog with the message and save flag, then stops the service;
     * NEW_TASK is needed to start an activity from a service.
     */
    private void showStopDialog(String text, boolean save) {
        this.startActivity(
                new Intent(this, ServiceDialog.class)
                        .putExtra(EXTRA_TYPE, ServiceDialog.TYPE_STOP)
                        .putExtra("text", text)
                        .putExtra("save", save)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

        // stopSelf leads to onDestroy, which ends the tick loop and GPS listening.
        stopSelf();
    }

}

/*
 * Runs a wheel-of-fortune screen where each spin costs energy and lands on a segment whose prize
 * adds or removes money, with both counters persisted through PreferencesManager. A spin picks a
 * segment with getRandomSegment, whose odds of a winning segment fall as saved money grows. It
 * animates the wheel to that segment, deducts energy when the animation starts and applies the
 * prize when it ends. Energy comes back one point per minute through a self-rescheduling Handler
 * chain, through a catch-up on create based on the stop time saved in onStop and onDestroy, and by
 * 30 when a rewarded ad pays out. Signing out returns to RegisterActivity as a fresh task.
 */
package com.welnetix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.yandex.metrica.YandexMetrica;

import java.util.Calendar;
import java.util.Random;

public class MainActivity extends RewardedAdsActivity {
    /**
     * The doubled percent sign prints a literal "%", so an energy of 40 is shown as "Энергия 40%".
     */
    private static final String ENERGY_MESSAGE = "Энергия %d%%";
    private static final String MONEY_MESSAGE = "Рубли %d/1000";
    /**
     * Seconds per energy point. It sets both the 60,000 ms refill delay in runHandler and the
     * divisor for the catch-up in updateEnergyOnCreate.
     */
    private static final int PLUS_ENERGY_TIME = 60;
    /**
     * Energy cost of one spin, multiplied by x2ButtonCoefficient, so a doubled spin costs 30.
     */
    private static final int SPIN_PRICE = 15;

    /**
     * Prize per wheel segment, by segment index. Even indices (10, 1, 5) are wins and odd indices
     * (-1, -10, -5) are losses, and getRandomByCoeff relies on that alternation.
     */
    private static final int[] SCORE_PRIZE = {10, -1, 1, -10, 5, -5};
    /**
     * Win thresholds indexed by money band in getRandomSegment. Because getRandomByCoeff wins when
     * nextInt(100) <= coefficient, 90 gives a 91 in 100 chance and 0 still gives 1 in 100.
     */
    private static final int[] COEFFICIENTS = {90, 70, 45, 35, 5, 0};
    /**
     * 360 / 6 = 60 degrees per segment.
     */
    private static final int SEGMENT_DEGREE = 360 / SCORE_PRIZE.length;
    /**
     * Static, so the x1/x2 choice outlives a recreated activity within the same process, and
     * onCreate relabels the button from it. It is not saved to preferences.
     */
    private static int x2ButtonCoefficient = 1;

    private PreferencesManager preferencesManager;

    ProgressBar energyProgressBar, moneyProgressBar;
    Button spinButton;
    Button x2Button;
    TextView energyLeft, money;
    Random random;
    ImageView spinner;
    /**
     * degree is the absolute target angle of the last spin. oldDegree is that angle reduced mod
     * 360, so the next animation starts from where the wheel visibly rests.
     */
    int degree = 0, oldDegree = 0;

    private AlertDialog.Builder getEnergyBuilder;
    private AlertDialog.Builder showPrizeBuilder;
    private AlertDialog.Builder getMoneyBuilder;
    private AlertDialog.Builder getAboutBuilder;
    private LayoutInflater getEnergyLayoutInflater;
    private LayoutInflater showPrizeLayoutInflater;
    private LayoutInflater getMoneyLayoutInflater;
    private LayoutInflater getAboutLayoutInflater;
    private AlertDialog getEnergyAlertDialog;
    private AlertDialog showPrizeAlertDialog;
    private AlertDialog getMoneyAlertDialog;
    private AlertDialog getAboutAlertDialog;

    private GoogleSignInClient mGoogleSignInClient;
    // Created on the main thread, so the refill callback may update views.
    private final Handler energyHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Used only by the log-out button to sign the Google account out.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // One builder and inflater per dialog. Each show method sets a freshly inflated view on
        // its builder and creates a new dialog from it.
        getEnergyBuilder = new AlertDialog.Builder(this);
        getEnergyLayoutInflater = getLayoutInflater();
        showPrizeBuilder = new AlertDialog.Builder(this);
        showPrizeLayoutInflater = getLayoutInflater();
        getMoneyBuilder = new AlertDialog.Builder(this);
        getMoneyLayoutInflater = getLayoutInflater();
        getAboutBuilder = new AlertDialog.Builder(this);
        getAboutLayoutInflater = getLayoutInflater();

        preferencesManager = new PreferencesManager(getApplicationContext());

        spinButton = findViewById(R.id.spinButton);
        x2Button = findViewById(R.id.x2Button);
        x2Button.setText("x" + x2ButtonCoefficient);
        spinner = findViewById(R.id.spinner);
        energyProgressBar = findViewById(R.id.energyProgressBar);
        moneyProgressBar = findViewById(R.id.moneyProgressBar);
        energyLeft = findViewById(R.id.energyLeft);
        money = findViewById(R.id.money);

        // The catch-up runs before the per-minute chain starts. setEnergyBar(0) and setMoneyBar(0)
        // add nothing; they re-read and clamp the stored values and put them on the bars and
        // labels, which the catch-up skips when there is no stop time or too little time has
        // passed.
        updateEnergyOnCreate();
        runHandler();
        setEnergyBar(0);
        setMoneyBar(0);

        findViewById(R.id.getMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGetMoney();
            }
        });

        findViewById(R.id.getEnergy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGetEnergy();
            }
        });

        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAbout();
            }
        });

        x2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coefficient multiplies both the spin cost and the prize, so x2 doubles both
                // stake and payout.
                if (x2ButtonCoefficient == 1) {
                    x2ButtonCoefficient = 2;
                    x2Button.setText("x2");
                } else {
                    x2ButtonCoefficient = 1;
                    x2Button.setText("x1");
                }
            }
        });

        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A spin needs at least 15 energy, or 30 in x2 mode. Otherwise the energy dialog
                // opens instead of a spin.
                if (energyProgressBar.getProgress() < x2ButtonCoefficient * SPIN_PRICE) {
                    showGetEnergy();
                    return;
                }

                final int randomNumber = getRandomSegment();

                // Example: the last target was 840, so the wheel rests at 120. A new segment 4
                // gives a target of 60 * 4 + 720 = 960, and the wheel turns 840 degrees. The
                // target is always the segment angle plus two full turns.
                oldDegree = degree % 360;
                degree = SEGMENT_DEGREE * randomNumber + 720;

                RotateAnimation rotate = new RotateAnimation(oldDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                rotate.setDuration(2000);
                // Keeps the wheel at its final angle after the animation, which is why the next
                // spin starts from degree % 360.
                rotate.setFillAfter(true);
                rotate.setInterpolator(new DecelerateInterpolator());

                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Energy is deducted once the animation starts. Disabling both buttons
                        // stops a second spin and any change of the coefficient before
                        // onAnimationEnd reads it again for the payout.
                        setEnergyBar(-(x2ButtonCoefficient * SPIN_PRICE));
                        spinButton.setEnabled(false);
                        x2Button.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Losing prizes skip the dialog but are still applied. setMoneyBar floors
                        // money at 0, so x2 on segment 3 (-20) with 12 saved leaves 0.
                        int prize =SCORE_PRIZE[randomNumber] * x2ButtonCoefficient;
                        if (prize > 0) {
                            showPrize(prize);
                        }
                        setMoneyBar(prize);
                        spinButton.setEnabled(true);
                        x2Button.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                spinner.startAnimation(rotate);
            }
        });

        findViewById(R.id.logOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is bound to this activity. Once sign-out completes, the clear-task
                // flags replace the whole back stack with RegisterActivity.
                mGoogleSignInClient.signOut()
                        .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        });
            }
        });
    }

    private void showGetMoney() {
        View view = getMoneyLayoutInflater.inflate(R.layout.activity_get_money, null);
        getMoneyBuilder.setTitle(null);
        getMoneyBuilder.setCancelable(true);
        getMoneyBuilder.setView(view);

        // A transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        getMoneyAlertDialog = getMoneyBuilder.create();
        getMoneyAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getMoneyAlertDialog.show();

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMoneyAlertDialog.cancel();
            }
        });
    }

    private void showAbout() {
        View view = getAboutLayoutInflater.inflate(R.layout.activity_about, null);
        getAboutBuilder.setTitle(null);
        getAboutBuilder.setCancelable(true);
        getAboutBuilder.setView(view);

        // Same pattern as showGetMoney: a new dialog per call, dismissed by its own ok button.
        getAboutAlertDialog = getAboutBuilder.create();
        getAboutAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getAboutAlertDialog.show();

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAboutAlertDialog.cancel();
            }
        });
    }

    private void showGetEnergy() {
        View view = getEnergyLayoutInflater.inflate(R.layout.activity_get_energy, null);
        getEnergyBuilder.setTitle(null);
        getEnergyBuilder.setCancelable(true);
        getEnergyBuilder.setView(view);

        // The field keeps the latest energy dialog so that showAds, reached only from this
        // dialog's button, can dismiss it.
        getEnergyAlertDialog = getEnergyBuilder.create();
        getEnergyAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getEnergyAlertDialog.show();

        view.findViewById(R.id.viewAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAds();
            }
        });
    }

    public void showAds() {
        // The rewarded ad comes from RewardedAdsActivity. When it is loaded, the click is reported
        // to analytics, the ad is shown and the energy dialog closed. Otherwise a toast asks the
        // user to try later.
        if (super.mRewardedVideoAd.isLoaded()) {
            YandexMetrica.reportEvent("rewardclick");
            super.mRewardedVideoAd.show();
            getEnergyAlertDialog.dismiss();
        } else {
            Toast.makeText(getApplicationContext(), "Ошибка загрузки рекламы. Пожалуйста, попробуйте позже.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        setEnergyBar(30);
    }

    private void showPrize(int prize) {
        View view = showPrizeLayoutInflater.inflate(R.layout.activity_prize, null);
        showPrizeBuilder.setTitle(null);
        showPrizeBuilder.setCancelable(true);
        showPrizeBuilder.setView(view);

        showPrizeAlertDialog = showPrizeBuilder.create();
        showPrizeAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showPrizeAlertDialog.show();

        // The Russian noun form follows the amount. The positive prizes that reach here are 1, 5
        // and 10, or 2, 10 and 20 when doubled, so 1 takes the singular, 2 the second form, and
        // the rest the genitive plural.
        if (prize == 1) {
            ((TextView) view.findViewById(R.id.prize_text)).setText("Поздравляем, вы выиграли " + prize + " рубль.");
        } else if (prize == 2) {
            ((TextView) view.findViewById(R.id.prize_text)).setText("Поздравляем, вы выиграли " + prize + " рубля.");
        } else {
            ((TextView) view.findViewById(R.id.prize_text)).setText("Поздравляем, вы выиграли " + prize + " рублей.");
        }

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrizeAlertDialog.dismiss();
            }
        });
    }

    /**
     * Maps saved money to a win threshold: up to 200 gives 90, up to 400 gives 70, up to 600 gives
     * 45, up to 800 gives 35, up to 950 gives 5, and anything higher gives 0. For example, 500
     * saved gives a 46 in 100 chance of a winning segment.
     */
    private int getRandomSegment() {
        int money = preferencesManager.getMoney();

        if (money <= 200) {
            return getRandomByCoeff(COEFFICIENTS[0]);
        } else if (money <= 400) {
            return getRandomByCoeff(COEFFICIENTS[1]);
        } else if (money <= 600) {
            return getRandomByCoeff(COEFFICIENTS[2]);
        } else if (money <= 800) {
            return getRandomByCoeff(COEFFICIENTS[3]);
        } else if (money <= 950) {
            return getRandomByCoeff(COEFFICIENTS[4]);
        }
        return getRandomByCoeff(COEFFICIENTS[5]);
    }

    // Even segments hold the winning prizes, odd ones the losing prizes.
    private int getRandomByCoeff(int coefficient) {
        // halfSegments is 3, so wins come out as 0, 2 or 4 and losses as 1, 3 or 5. Example:
        // coefficient 45 and a draw of 30 picks an even segment.
        random = new Random();
        int halfSegments = SCORE_PRIZE.length / 2;
        if (random.nextInt(100) <= coefficient) {
            return random.nextInt(halfSegments) * 2;
        }
        return random.nextInt(halfSegments) * 2 + 1;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Saved on every stop so the next onCreate can credit one energy point per whole minute
        // away.
        preferencesManager.setApplicationStopTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending refill so the per-minute chain stops with this activity.
        energyHandler.removeCallbacksAndMessages(null);
        preferencesManager.setApplicationStopTime();
    }

    private void updateEnergyOnCreate() {
        long stopTime = preferencesManager.getApplicationStopTime();
        // 0 is the default when no stop time was ever stored, so there is nothing to credit.
        if (stopTime == 0) {
            return;
        }

        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Example: stopped ten minutes ago gives diff 600 and +10 energy. Exactly 60 seconds away
        // credits nothing, because the test is strictly greater.
        int diff = (int) ((currentTime - stopTime) / 1000);
        if (diff > PLUS_ENERGY_TIME) {
            setEnergyBar(diff / PLUS_ENERGY_TIME);
        }
    }

    private void runHandler() {
        int delay = 1000 * PLUS_ENERGY_TIME;

        energyHandler.postDelayed(new Runnable() {
            public void run() {
                // The next run is scheduled first, so the per-minute chain continues even when
                // energy is full and the rest is skipped. Each run posts exactly one follow-up, and
                // onDestroy removes the pending one.
                runHandler();
                if (energyProgressBar.getProgress() == 100) {
                    return;
                }
                setEnergyBar(1);
            }
        }, delay);
    }

    private void setEnergyBar(int val) {
        // PreferencesManager adds the delta, clamps it to 0 to 100 and stores it. The returned
        // value drives both the bar and the label.
        int energy = preferencesManager.updateEnergyPreferences(val);
        energyProgressBar.setProgress(energy);
        energyLeft.setText(String.format(ENERGY_MESSAGE, energy));
    }

    private void setMoneyBar(int money) {
        // Money is only floored at 0 here. The "/1000" in the label is text and does not cap the
        // stored value.
        int m = preferencesManager.updateMoneyPreferences(money);
        moneyProgressBar.setProgress(m);
        this.money.setText(String.format(MONEY_MESSAGE, m));
    }
}

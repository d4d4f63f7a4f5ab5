package com.lordarel.libfit.standalone;

import android.os.Handler;
import android.os.Looper;

import com.lordarel.libfit.Color;
import com.lordarel.libfit.IBluetoothDevice;
import com.lordarel.libfit.IScanResult;
import com.lordarel.libfit.IStorageColor;
import com.lordarel.libfit.OnBluetoothCommunicationListener;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * BluetoothDevice that can be used for testing without a real Fit connected. It is a fake
 * implementation of {@link IBluetoothDevice}.
 */
@SuppressWarnings("WeakerAccess")
class BluetoothDevice implements IBluetoothDevice {
  enum State {
    /**
     * The initial state of the BluetoothDevice.
     */
    DISCONNECTED,
    /**
     * A connection has been started but is not yet established.
     */
    CONNECTING,
    /**
     * The BluetoothDevice is connected.
     */
    CONNECTED,
    RECONNECTING,
    /**
     * A disconnect has been requested.
     */
    DISCONNECTING
  }

  /**
   * Random generator
   */
  static Random random = new Random(Calendar.getInstance().getTime().getTime());
  /**
   * Object used for locking
   */
  private final Object lock = new Object();
  /**
   * The set of listeners that listen for bluetooth communication
   */
  private final Set<OnBluetoothCommunicationListener> communicationListeners = new HashSet<>();
  /**
   * Store the color for the MAC addresses
   */
  private final IStorageColor storageColor;
  /**
   * scanResult parameter that contains the device information, such as MAC address and name
   */
  private final IScanResult scanResult;
  /**
   * The state of the device. The state should not be modified, but should be accessed via
   * {@link #changeState(State)}
   */
  private State state = State.DISCONNECTED;
  /**
   * Listener that is notified when the device is connected or disconnected. Is null after
   * {@link #disconnect(boolean)}.
   */
  private com.lordarel.libfit.real.BluetoothDevice.OnConnectionListener listener;
  private int digitsBrightness;
  /**
   * Whether DIGITS_AUTO_BRIGHTNESS is enabled
   */
  private boolean digitsAutoBrightnessStatus;
  /**
   * The time format on the digits
   */
  private TimeFormat digitsTimeFormat;
  /**
   * The status of the display of the seconds
   */
  private boolean secondStatus;
  /**
   * The time zone offset from UTC in hours
   */
  private int timeZoneUTC;
  /**
   * The version of the device
   */
  private int version;
  /**
   * The animation on the digits when they change
   */
  private AnimationDigitsChange digitsAnimationChange;
  /**
   * The animation on the digits when shown or hidden
   */
  private AnimationDigitsFade digitsAnimationDigitsFade;
  /**
   * Whether the GPS is enabled
   */
  private boolean gpsStatus;
  private boolean gpsSignal;
  /**
   * The flame face status
   */
  private boolean flameStatus;
  /**
   * The flame face period
   */
  private int flamePeriod;
  /**
   * The flame face range
   */
  private int flameRange;
  /**
   * Whether the backlight is enabled
   */
  private boolean backlightStatus;
  /**
   * The backlight color
   */
  private Color backlightColor;
  /**
   * The auto brightness of the backlight is enabled
   */
  private boolean backlightAutoBrightness;

  /**
   * The device starts DISCONNECTED. All settings keep their field defaults until connect has run
   * generateState.
   */
  public BluetoothDevice(IScanResult scanResult,
                         com.lordarel.libfit.real.BluetoothDevice.OnConnectionListener listener,
                         IStorageColor storageColor) {
    this.scanResult = scanResult;
    this.listener = listener;
    this.storageColor = storageColor;
  }

  /**
   * Retrieves the device's connection state.
   *
   * @return <code>true</code> when the device is currently connected.
   */
  @Override
  public boolean isConnected() {
    // Read without the lock, so it reflects the last state written by changeState.
    return this.state == State.CONNECTED;
  }

  /**
   * Returns <code>true</code> only when the connection state is {@link State#CONNECTING}.
   *
   * @return Returns <code>true</code> when the device is currently connecting.
   */
  @Override
  public boolean isConnecting() {
    return this.state == BluetoothDevice.State.CONNECTING;
  }

  /**
   * Returns the human-readable name of the device
   *
   * @return The human-readable name of the device.
   */
  @Override
  public String getName() {
    return scanResult.getName();
  }

  /**
   * Returns the MAC address of the device.
   *
   * @return The MAC address of the device.
   */
  @Override
  public String getMacAddress() {
    // Also serves as the key into storageColor.
    return scanResult.getMacAddress();
  }

  @Override
  public void registerCommunicationListener(OnBluetoothCommunicationListener listener) {
    synchronized (lock) {
      // A HashSet holds the listeners, so registering the same listener twice still yields one
      // callback per change.
      communicationListeners.add(listener);
    }
  }

  @Override
  public void unregisterCommunicationListener(OnBluetoothCommunicationListener listener) {
    synchronized (lock) {
      // Removing a listener that was never registered has no effect.
      communicationListeners.remove(listener);
    }
  }

  @Override
  public int getVersion() {
    // Returns 0 until the first connection has generated state.
    return version;
  }

  /**
   * Notifies the listeners of a time change after a short delay. The time itself is not stored.
   *
   * @param time The time in milliseconds.
   */
  @Override
  public void setTime(final long time) {
    // Only listeners hear about the time. No field changes and getters are unaffected.
    synchronized (lock) {
      // Every setter delays the change by 200 ms. A getter called before the delay ends still
      // returns the old value.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          // The lock is taken again because the Runnable runs later on the main thread, not within
          // the caller's synchronized block.
          synchronized (lock) {
            notifyListenersChanged(Parameter.TIME);
          }
        }
      }, 200L);
    }
  }

  /**
   * @return The time zone offset from UTC in hours
   */
  @Override
  public int getTimeZoneUTC() {
    return timeZoneUTC;
  }

  /**
   * Sets the time zone of the device in hours after a short delay.
   *
   * @param timeZone The time zone offset from UTC (hours)
   */
  @Override
  public void setTimeZoneUTC(final int timeZone) {
    synchronized (lock) {
      // The new offset is stored only when the delayed task runs.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            timeZoneUTC = timeZone;
            notifyListenersChanged(Parameter.TIME_ZONE);
          }
        }
      }, 200L);
    }
  }

  /**
   * Sets the time zone of the device in hours after a short delay. The time is ignored.
   *
   * @param timeZone The time zone offset from UTC (hours)
   * @param time     The time in milliseconds (since January 1, 1970)
   */
  @Override
  public void setTimeZoneUTC(final int timeZone, final long time) {
    // Behaves exactly like the one-argument overload. The time argument has no effect.
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            timeZoneUTC = timeZone;
            notifyListenersChanged(Parameter.TIME_ZONE);
          }
        }
      }, 200L);
    }
  }

  /**
   * @return The current digits brightness.
   */
  @Override
  public int getDigitsBrightness() {
    return digitsBrightness;
  }

  @Override
  public void setDigitsBrightness(final int brightness) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            digitsBrightness = brightness;
            notifyListenersChanged(Parameter.DIGITS_BRIGHTNESS);
          }
        }
      }, 200L);
    }
  }

  /**
   * @return Whether DIGITS_AUTO_BRIGHTNESS is enabled
   */
  @Override
  public boolean getDigitsAutoBrightnessStatus() {
    return digitsAutoBrightnessStatus;
  }

  @Override
  public void setDigitsAutoBrightness(final boolean enable) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            digitsAutoBrightnessStatus = enable;
            notifyListenersChanged(Parameter.DIGITS_AUTO_BRIGHTNESS);
          }
        }
      }, 200L);
    }
  }

  /**
   * The time format on the digits
   */
  @Override
  public TimeFormat getDigitsTimeFormat() {
    return digitsTimeFormat;
  }

  @Override
  public void setDigitsTimeFormat(final TimeFormat timeFormat) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            digitsTimeFormat = timeFormat;
            notifyListenersChanged(Parameter.DIGITS_TIME_FORMAT);
          }
        }
      }, 200L);
    }
  }

  /**
   * Returns the backlight color when the backlight is enabled, otherwise the color stored for
   * this device.
   *
   * @return the backlight color
   */
  @Override
  public Color getBacklightColor() {
    // When the backlight is off, the color stored for this MAC address is returned instead of the
    // field.
    synchronized (lock) {
      if (getBacklightStatus()) {
        return backlightColor;
      }
      return storageColor.getColor(this.getMacAddress());
    }
  }

  /**
   * Sets the backlight color after a short delay and stores it for this device.
   *
   * @param color the color the backlight should be set to.
   */
  @Override
  public void setBacklightColor(final Color color) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            backlightColor = color;
            // The color is persisted per MAC address as well as held in the field.
            storageColor.putColor(getMacAddress(), color);
            notifyListenersChanged(Parameter.BACKLIGHT_COLOR);
          }
        }
      }, 200L);
    }
  }

  /**
   * @return The auto brightness of the backlight is enabled
   */
  @Override
  public boolean getBacklightAutoBrightness() {
    return backlightAutoBrightness;
  }

  /**
   * Enables or disables the auto brightness of the backlight after a short delay.
   */
  @Override
  public void setBacklightAutoBrightness(final boolean enable) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            backlightAutoBrightness = enable;
            notifyListenersChanged(Parameter.BACKLIGHT_AUTO_BRIGHTNESS);
          }
        }
      }, 200L);
    }
  }

  /**
   * @return Whether the backlight is enabled or not
   */
  @Override
  public boolean getBacklightStatus() {
    return backlightStatus;
  }

  @Override
  public void setBacklightStatus(final boolean enable) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            backlightStatus = enable;
            notifyListenersChanged(Parameter.BACKLIGHT_ENABLE);
          }
        }
      }, 200L);
    }
  }

  /**
   * The animation on the digits when shown or hidden
   *
   * @return The animation
   */
  @Override
  public AnimationDigitsFade getDigitsAnimationDigitsFade() {
    return digitsAnimationDigitsFade;
  }

  /**
   * Sets the animation when the digits are shown or hidden.
   *
   * @param animationDigitsFade the animation the device should use
   */
  @Override
  public void setDigitsAnimationDigitsFade(
      final AnimationDigitsFade animationDigitsFade) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            digitsAnimationDigitsFade = animationDigitsFade;
            notifyListenersChanged(Parameter.ANIMATION_STAND_SOFT);
          }
        }
      }, 200L);
    }
  }

  /**
   * @return The animation that is shown when digits are changing.
   */
  @Override
  public AnimationDigitsChange getDigitsAnimationChange() {
    return digitsAnimationChange;
  }

  /**
   * Sets the animation when the digits change.
   *
   * @param animationDigitsChange the animation the device should use
   */
  @Override
  public void setDigitsAnimationChange(
      final AnimationDigitsChange animationDigitsChange) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            digitsAnimationChange = animationDigitsChange;
            notifyListenersChanged(Parameter.ANIMATION_BUST_TICKER);
          }
        }
      }, 200L);
    }
  }

  /**
   * Retrieves whether the GPS is enabled.
   */
  @Override
  public boolean getGPSStatus() {
    return gpsStatus;
  }


  /**
   * Enables or disabled the GPS sensor.
   *
   * @param enable whether the GPS sensor should be enabled
   */
  @Override
  public void setGPSStatus(final boolean enable) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            gpsStatus = enable;
            notifyListenersChanged(Parameter.GPS_STATUS);
          }
        }
      }, 200L);
    }
  }

  /**
   * Picks a random GPS signal state after a short delay and notifies the listeners.
   */
  @Override
  public void fetchGPSSignal() {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            // Each fetch draws a fresh signal state at random, independent of gpsStatus.
            gpsSignal = random.nextBoolean();
            notifyListenersChanged(Parameter.GPS_SIGNAL);
          }
        }
      }, 200L);
    }
  }

  /**
   * Retrieves whether the GPS has signal.
   *
   * @return Whether the GPS signal is available.
   */
  @Override
  public boolean getGPSSignal() {
    return gpsSignal;
  }


  /**
   * Returns the flame face status
   */
  @Override
  public boolean getFlameStatus() {
    return flameStatus;
  }

  /**
   * Set or clear the flame face
   *
   * @param enabled the status that the flame face should be set to
   */
  @Override
  public void setFlameStatus(final boolean enabled) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            flameStatus = enabled;
            notifyListenersChanged(Parameter.FLAME_STATUS);
          }
        }
      }, 200L);
    }
  }

  /**
   * @return the flame face period
   */
  @Override
  public int getFlamePeriod() {
    return flamePeriod;
  }

  /**
   * Sets the flame face period
   *
   * @param period the period length
   */
  @Override
  public void setFlamePeriod(final int period) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            flamePeriod = period;
            notifyListenersChanged(Parameter.FLAME_PERIOD);
          }
        }
      }, 200L);
    }
  }

  /**
   * @return the flame face range
   */
  @Override
  public int getFlameRange() {
    return flameRange;
  }

  /**
   * Sets the flame face range
   *
   * @param range the flame range
   */
  @Override
  public void setFlameRange(final int range) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            flameRange = range;
            notifyListenersChanged(Parameter.FLAME_RANGE);
          }
        }
      }, 200L);
    }
  }

  /**
   * @return The status of the display of the seconds
   */
  @Override
  public boolean getSecondStatus() {
    return secondStatus;
  }

  /**
   * Turn on or off the display of the seconds.
   *
   * @param enabled status
   */
  @Override
  public void setSecondStatus(final boolean enabled) {
    synchronized (lock) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            secondStatus = enabled;
            notifyListenersChanged(Parameter.SECONDS_DISPLAY);
          }
        }
      }, 200L);
    }
  }

  /**
   * Starts a simulated connection. After a delay a random state is generated and the listener is
   * notified of the connection.
   */
  void connect() {
    // Lock-free early exit when the device is not disconnected. The check inside the lock decides.
    if (state == State.DISCONNECTED) {
      synchronized (lock) {
        // Checked again under the lock, so only one of several concurrent connect calls moves to
        // CONNECTING and schedules the 2 second connection.
        if (state == State.DISCONNECTED) {
          changeState(State.CONNECTING);
          Handler handler = new Handler(Looper.getMainLooper());
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              synchronized (lock) {
                // A disconnect within the 2 seconds ends the attempt.
                if (state != State.CONNECTING) {
                  return;
                }
                // The settings are filled before the state becomes CONNECTED, so onConnected and
                // any getter called from it see populated values rather than field defaults.
                generateState();
                changeState(State.CONNECTED);
              }
            }
          }, 2000);
        }
      }
    }
  }


  /**
   * Clears the connection listener and the communication listeners and moves through
   * {@link State#DISCONNECTING} to {@link State#DISCONNECTED}, so the device can connect again.
   * As with a real device, the cleared listener hears nothing of it, whatever noNotify is.
   */
  void disconnect(boolean noNotify) {
    if (state != State.DISCONNECTED && state != State.DISCONNECTING) {
      synchronized (lock) {
        // Checked again under the lock, so listeners are cleared and the state changes at most
        // once per disconnect.
        if (state != State.DISCONNECTED && state != State.DISCONNECTING) {
          // The connection listener is dropped before the state change, so it gets no callback
          // from this disconnect.
          listener = null;
          // Clears listeners registered through registerCommunicationListener. Callbacks already
          // posted to the main thread still run.
          communicationListeners.clear();
          changeState(State.DISCONNECTING);
          // No link to wait for: the simulated device is disconnected at once.
          changeState(State.DISCONNECTED);
        }
      }
    }
  }

  /**
   * Changes the state of the BluetoothDevice and notifies listeners.
   *
   * @param state the state that the BluetoothDevice should be in
   */
  private void changeState(State state) {
    // Setting the state it already has is a no-op and notifies nobody.
    if (this.state == state) {
      return;
    }

    synchronized (lock) {
      if (this.state == state) {
        return;
      }
      this.state = state;
      // Only CONNECTED and DISCONNECTED reach the connection listener. CONNECTING, RECONNECTING
      // and DISCONNECTING change the state without a callback.
      switch (state) {
      case CONNECTED:
        if (listener != null) {
          listener.onConnected();
        }
        break;
      case DISCONNECTED:
        if (listener != null) {
          listener.onDisconnected();
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Queues one onConfigChanged call per registered listener. Listeners registered after this point
   * miss this change.
   */
  private void notifyListenersChanged(final Parameter parameter) {
    synchronized (lock) {
      // The set is iterated while holding the lock, so register and unregister cannot change it
      // mid-loop. Each callback is posted separately and runs later on the main thread, outside
      // this lock.
      for (final OnBluetoothCommunicationListener listener : communicationListeners) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            listener.onConfigChanged(parameter);
          }
        });
      }
    }
  }

  private void notifyListenersChangedFailed(final Parameter parameter, final Throwable cause) {
    synchronized (lock) {
      for (final OnBluetoothCommunicationListener listener : communicationListeners) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            listener.onConfigChangeFailed(parameter, cause);
          }
        });
      }
    }
  }

  /**
   * Fills all settings with random values and stores the backlight color for this device.
   */
  private void generateState() {
    // Brightness is drawn from 0..255.
    digitsBrightness = random.nextInt(256);
    digitsAutoBrightnessStatus = random.nextBoolean();
    // Indexing with nextInt(length) always selects a valid constant.
    digitsTimeFormat = TimeFormat.values()[random.nextInt(TimeFormat.values().length)];
    // Half the time the color is black, and the check below then forces the backlight off.
    // Otherwise each channel is drawn from 0..255.
    backlightColor = random.nextBoolean() ? new Color(0, 0, 0) : new Color(random.nextInt(256),
        random.nextInt(256), random.nextInt(256));
    backlightAutoBrightness = random.nextBoolean();
    digitsAnimationDigitsFade = AnimationDigitsFade.values()[random.nextInt(AnimationDigitsFade
        .values().length)];
    digitsAnimationChange = AnimationDigitsChange.values()[random.nextInt(AnimationDigitsChange
        .values().length)];
    gpsStatus = random.nextBoolean();
    gpsSignal = random.nextBoolean();
    secondStatus = random.nextBoolean();
    // Subtracts two independent draws, so the offset falls in -11..12 hours and values near zero
    // come up most often. For example, 12 - 0 gives 12 and 0 - 11 gives -11.
    timeZoneUTC = random.nextInt(12 + 1) - random.nextInt(12);
    // The version is always 4 once connected and 0 before that.
    version = 4;
    flameStatus = random.nextBoolean();
    // nextInt(28) yields 0..27, so adding 3 gives an inclusive period of 3..30. For example, 0
    // becomes 3 and 27 becomes 30.
    flamePeriod = random.nextInt(30 - 3 + 1) + 3;
    // The range is drawn from 0..255.
    flameRange = random.nextInt(256);
    backlightStatus = random.nextBoolean();

    // A black backlight counts as switched off
    if (backlightColor.getGreen() == 0 && backlightColor.getRed() == 0 && backlightColor
        .getBlue() == 0) {
      backlightStatus = false;
    }
    // Saves the generated color for this MAC address, so getBacklightColor returns it even while
    // the backlight is off.
    storageColor.putColor(getMacAddress(), backlightColor);
  }
}

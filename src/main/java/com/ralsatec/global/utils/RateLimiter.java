package com.ralsatec.global.utils;

import java.util.HashMap;

public class RateLimiter {

  // 存储每个接口的上次调用时间戳
  private static final HashMap<String, Long> lastCallTimes = new HashMap<>();
  /**
   * Guards every read and write of lastCallTimes.
   */
  private static final Object lock = new Object();

  ///////////////////////////////////////////////////////////////////////////
  // public methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Check API is will be controlled
   * @param rateLimitable
   * @return
   */
  public static boolean isRateLimited(RateLimitable rateLimitable) {
    return isTooFrequent(rateLimitable.getKey(), rateLimitable.getIntervalMillis());
  }

  /**
   * Returns true when the action was called within the interval; otherwise records this call.
   *
   * @param actionKey
   * @param intervalMillis
   * @return
   */
  public static boolean isTooFrequent(String actionKey, long intervalMillis) {
    long currentTime = System.currentTimeMillis();

    synchronized (lock) {
      Long lastCallTime = lastCallTimes.get(actionKey);
      // With the last call at 1000 and an interval of 3500, calls before 4500 are limited and a
      // call at 4500 passes. A limited call does not move the timestamp.
      if (lastCallTime != null && lastCallTime + intervalMillis > currentTime) {
        return true; // 接口调用过于频繁
      }
      // 更新最后调用时间
      lastCallTimes.put(actionKey, currentTime);
    }

    return false;
  }

  /**
   * Reset API interval time
   * @param rateLimitable
   */
  public static void resetLimit(RateLimitable rateLimitable) {
    synchronized (lock) {
      // Storing 0 lets the next call pass, because the current time far exceeds any interval
      // counted from 0.
      lastCallTimes.put(rateLimitable.getKey(), 0L);
    }
  }


  ///////////////////////////////////////////////////////////////////////////
  // inner classes and interfaces
  ///////////////////////////////////////////////////////////////////////////

  public interface RateLimitable {

    String getKey();

    long getIntervalMillis();
  }

  public static class RateLimitPolicy implements RateLimitable {

    private final String key;
    private final long intervalMillis;

    public RateLimitPolicy(String key, long intervalMillis) {
      this.key = key;
      this.intervalMillis = intervalMillis;
    }

    @Override
    public String getKey() {
      return key;
    }

    @Override
    public long getIntervalMillis() {
      return intervalMillis;
    }

    /**
     * Policies that share a key share one timestamp.
     */
    public static final RateLimitPolicy LOGIN = new RateLimitPolicy("login", 3500L);
    public static final RateLimitPolicy PAY = new RateLimitPolicy("pay", 3500L);
  }
}

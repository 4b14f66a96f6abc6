/*
 * Picks the fastest reachable server domain and installs it as the only host in ServerConfig.
 * start launches a background thread that times HTTPS GETs against four built-in domains in
 * parallel on TaskExecutor. As soon as one of them answers 200, fetchAndMeasure downloads a Base64
 * list of further domains and times the ones not already built in, the same way. selectBestUrl
 * then sorts the collected timings and keeps the lowest. The running flag, set by start and
 * cleared by selectBestUrl, keeps rounds from overlapping.
 */
package com.ralsatec.global.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.business.BusinessManager;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.jsbridge.TaskExecutor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Measures the response time of the server domains and selects the fastest one.
 */
public class DomainSelector {

  /**
   * Receives a copy of the timings map holding the first domain that answered in a round, or null
   * once every domain in that round has failed.
   */
  public static interface SpeedCallback {

    void onSelected(Map<String, Long> stringLongMap);
  }

  /**
   * Latest timings sorted ascending by milliseconds; index 0 is the host passed to ServerConfig.
   */
  private List<Map.Entry<String, Long>> sortedEntries;

  private final List<String> allUrls = new ArrayList<>();

  /**
   * Checked and set by start and cleared only in selectBestUrl; while it is true, start and
   * refresh return without doing anything.
   */
  private boolean running = false;

  ///////////////////////////////////////////////////////////////////////////
  // priviate methods
  ///////////////////////////////////////////////////////////////////////////

  private static int compareByValue(Map.Entry o1, Map.Entry o2) {
    // Orders entries ascending by their Long millisecond value.
    return ((Long) o1.getValue()).compareTo((Long) o2.getValue());
  }

  /**
   * Returns the milliseconds from just before connection setup until the response code is
   * available, or 999999 when the reply is not 200 or any step throws; for example, a 200 after
   * 230 ms yields 230. Every outcome is also reported to DataAnalyzeUtils, with code -1 and the
   * exception message on failure.
   */
  private long checkSpeed(String urlStr) {
    long result = 999999;
    HttpsURLConnection urlConnection = null;

    try {
      Logger.d("hgsdk.nsu", "checkSpeed domain: " + urlStr);
      long time = System.currentTimeMillis();

      if (!urlStr.endsWith("/")) {
        urlStr = urlStr + "/";
      }

      SSLContext sslContext = SSLContext.getInstance("SSL");
      sslContext.init(null, null, null);

      urlConnection = (HttpsURLConnection) new URL(urlStr).openConnection();
      urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
      urlConnection.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

      String finalUrlStr = urlStr;
      // This setter replaces the verifier set on the line above, so a host passes only when it is
      // non-empty, occurs in the requested URL string and is accepted by the platform default
      // verifier.
      urlConnection.setHostnameVerifier(
          (hostnameFinal, session) -> verifyHostname(finalUrlStr, hostnameFinal, session));

      urlConnection.setConnectTimeout(5000);
      urlConnection.setReadTimeout(5000);
      urlConnection.setUseCaches(true);
      urlConnection.setRequestMethod("GET");
      urlConnection.setRequestProperty("Content-Type", "application/json");
      urlConnection.addRequestProperty("Connection", "Keep-Alive");
      urlConnection.connect();

      long measured;
      // getResponseCode blocks until the status line arrives, so the delta covers the handshake
      // and the server reply within the 5 s connect and 5 s read limits.
      if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        long timeDelta = (System.currentTimeMillis() - time);
        measured = timeDelta;
        Logger.d("hgsdk.nsu", "checkSpeed success domain: " + urlStr + ", timeDelta: "+ timeDelta);
      } else {
        Logger.d("hgsdk.nsu", "checkSpeed fail, code:" + urlConnection.getResponseCode());
        measured = 999999;
      }
      urlConnection.disconnect();
      DataAnalyzeUtils.netDomainStatus(urlStr, measured, urlConnection.getResponseCode(), "");
      result = measured;
    } catch (Exception e) {
      ErrorUtils.printExceptionInfo(e);
      DataAnalyzeUtils.netDomainStatus(urlStr, 999999, -1,"exception:" + e.getMessage());
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

    return result;
  }

  ///////////////////////////////////////////////////////////////////////////
  // public methods
  ///////////////////////////////////////////////////////////////////////////


  private static volatile DomainSelector instance = null;

  public static DomainSelector getInstance() {
    if (instance == null) {
      synchronized (DomainSelector.class) {
        if (instance == null) {
          instance = new DomainSelector();
        }
      }
    }
    return instance;
  }

  /**
   * fetch new urls from network.
   *
   * @param arrayList
   * @return
   */
  private ArrayList<String> fetchNewDomains(ArrayList<String> arrayList, String listUrl) {
    // Each response line is Base64-decoded and split on newlines, and every entry that does not
    // equal one in arrayList is collected; duplicates within the fetched list are kept. A non-200
    // reply gives an empty list, and a failure while reading returns whatever was collected before
    // it.
    ArrayList<String> result = new ArrayList<>();
    try {
      HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(listUrl).openConnection();
      urlConnection.setConnectTimeout(12000);
      urlConnection.setReadTimeout(12000);
      urlConnection.setUseCaches(true);
      urlConnection.setRequestMethod("GET");
      urlConnection.setRequestProperty("Content-Type", "application/json");
      urlConnection.addRequestProperty("Connection", "Keep-Alive");
      urlConnection.connect();
      if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        Logger.d("hgsdk.nsu", "aslfc request success");
        BufferedReader reader =
            new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        for (String line = reader.readLine() ; null != line; line = reader.readLine()) {
          byte[] decode = Base64.decode(line, Base64.NO_WRAP);
          String urls = new String(decode);
          String[] split = urls.split("\n");
          for (String url: split) {
            boolean known = false;
            for (String localUrl: arrayList) {
              if (localUrl.equals(url)) {
                known = true;
                break;
              }
            }
            if (!known) {
              result.add(url);
            }
          }
        }
        reader.close();
      }
      urlConnection.disconnect();
    } catch (UnknownHostException e) {
      Logger.d("hgsdk.nsu", "aslfc...continue");
    } catch (Exception e) {
      ErrorUtils.printExceptionInfo(e);
    }
    return result;
  }


  /**
   * Eval the speed of all urls.
   *
   * @param urls
   * @param callback
   */
  private void measureAll(ArrayList urls, DomainSelector.SpeedCallback callback) {
    try {
      // The latch counts one per URL, so await returns only after every measureDomain has
      // finished, whether it succeeded or not.
      final CountDownLatch countDownLatch = new CountDownLatch(urls.size());
      final List<Long> counts = new ArrayList<>();
      Map<String, Long> result = new HashMap<>();
      for (final Object url : urls) {
        Runnable runnable = () -> {
          measureDomain((String) url, counts, result, callback, countDownLatch);
        };
        TaskExecutor.getInstance().execute(runnable);
      }
      countDownLatch.await();
      // measureDomain has already called back with the first success, so this branch covers a
      // round where none succeeded; either way the callback runs once per round.
      if (result.size() == 0) {
        callback.onSelected(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * select best url from unsort List.
   *
   * @param list
   */
  private void selectBestUrl(Map<String, Long> list) {
    // With an empty map, nothing is installed and ServerConfig keeps its hosts, but running is
    // still cleared. Example: {A=120, B=80} sorts to B, A, and B becomes the only host.
    if(list.size() > 0) {
      sortedEntries = new ArrayList<>(list.entrySet());
      Collections.sort(sortedEntries, (o1, o2) -> compareByValue(o1, o2));
      for (Map.Entry<String, Long> stringLongEntry : sortedEntries) {
        Logger.d("hgsdk.nsu",
            "urlSortAndSetUrl...key=>" + stringLongEntry.getKey() + ", value=>"
                + stringLongEntry.getValue());
      }
      ServerConfig.setHosts(new String[]{sortedEntries.get(0).getKey()});
    }
    running = false;
  }


  /**
   * measure single domain
   *
   * @param urlStr
   * @param counts
   * @param result
   * @param callback
   * @param countDownLatch
   */
  private void measureDomain(String urlStr, List<Long> counts, Map<String, Long> result, DomainSelector.SpeedCallback callback, CountDownLatch countDownLatch) {
    long time = 0;
    Map<String, Long> first = null;
    try {
      time = checkSpeed(urlStr);
      // A time counts as a success only when it is positive and not the 999999 failure value from
      // checkSpeed.
      if (time > 0 && time != 999999) {
        synchronized (result) {
          counts.add(time);
          result.put(urlStr, time);
          // counts.size() reaches 1 only for the first success, so first is a one-entry snapshot
          // taken under the lock. The callback then fires outside the lock on this worker thread
          // while other measurements continue.
          if (counts.size() == 1) {
            first = new HashMap<>(result);
          }
        }
      }
    }finally {
      if (first != null) {
        callback.onSelected(first);
      }
      // Released for every domain, timed or failed, after any first-success callback has returned.
      countDownLatch.countDown();
    }
  }

  /**
   * fetch new urls then evaluate its speed.
   * @param result
   * @param urls
   * @param measureResult
   */
  private void fetchAndMeasure(Map result, ArrayList urls, Map measureResult) {
    // measureResult is the one-entry snapshot from the built-in round, or null if every built-in
    // domain failed.
    if(measureResult != null) {
      result.putAll(measureResult);
    }

    ArrayList<String> newDomains =
        fetchNewDomains(
            urls, "https://domains.sdkvendor.example/s.txt");

    // When the remote list adds nothing new, the choice is made from the built-in result alone.
    // Otherwise the first responder among the new domains is merged in first, so the comparison
    // covers at most one domain from each round.
    if (newDomains.size() > 0) {
      allUrls.addAll(urls);
      measureAll(
          newDomains,
          domainResult -> {
            onMeasured(result, domainResult);
          });
    } else {
      selectBestUrl(result);
    }
  }

  /**
   * ALl urls measure end.
   *
   * @param result
   * @param measureResult
   */
  private void onMeasured(Map result, Map measureResult) {
    if(measureResult != null) {
      result.putAll(measureResult);
    }
    selectBestUrl(result);
  }

  /**
   * validate domain
   * @param urlStr
   * @param domainName
   * @param sslSession
   * @return
   */
  private static boolean verifyHostname(String urlStr, String domainName, SSLSession sslSession) {
    if (TextUtils.isEmpty(domainName)) {
      return false;
    }
    // A session for a hostname that does not appear in the timed URL is refused without consulting
    // the default verifier.
    if (urlStr.contains(domainName)) {
      return HttpsURLConnection.getDefaultHostnameVerifier().verify(domainName, sslSession);
    }
    return false;
  }

  /**
   * Measures the built-in domains, then the domains fetched from the remote list.
   */
  private void loadDefaultDomains() {
    // Shared by fetchAndMeasure and onMeasured to gather timings across both rounds.
    Map result = new HashMap();

    ArrayList<String> urls = new ArrayList<>();
    urls.add("https://cdn.sdkvendor.example/srv/");
    urls.add("https://eu.sdkvendor.example/srv/");
    urls.add("https://us.sdkvendor.example/srv/");
    urls.add("https://asia.sdkmirror.example/srv/");

    allUrls.addAll(urls);
    // The callback runs on a TaskExecutor worker as soon as the first built-in domain answers, so
    // the remote list fetch starts while the rest are still being timed.
    measureAll(urls, measureResult -> fetchAndMeasure(result, urls, measureResult));
  }

  public void refresh() {
    start();
  }

  public void start() {
    if(running) {
      return;
    }
    running = true;
    BusinessManager.getInstance().configureServer();

    new Thread(){
      @Override
      public void run() {
        loadDefaultDomains();
      }
    }.start();
  }
 }

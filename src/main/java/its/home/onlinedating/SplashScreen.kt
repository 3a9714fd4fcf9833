/*
 * Decides where the app goes at launch. A null status_rules preference opens MainActivity3.
 * Otherwise the code checks connectivity and queries a remote JSON endpoint keyed by the carrier
 * code, opening MainActivity4 only when the reply's "y" field equals "value". No connectivity, a
 * socket or HTTP IOException, or a reply that does not parse as a JSON object all open Offline
 * instead. Blocking network work runs on background threads, and each navigation is posted back
 * with runOnUiThread.
 */
package its.home.onlinedating

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

class SplashScreen : AppCompatActivity() {
    /**
     * Created in onCreate before first use and used only for the status_rules check.
     */
    private lateinit var preferenceManager: PreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preferenceManager = PreferenceManager(this)

        // A null result sends the user to MainActivity3 and skips the network check entirely.
        if (preferenceManager.getString("status_rules")==null){
            startActivity(Intent(this,MainActivity3::class.java))
        }
        else{
            internet()
        }
    }

    /**
     * Left empty so the back button does nothing while the splash decides where to go.
     */
    override fun onBackPressed() {

    }

    private fun internet() {
        // From API 23 the active network's capabilities are read from the system. Older versions
        // fall back to the socket probe below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cm = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            // No active network gives null capabilities, and comparing with == true turns that
            // into false.
            val isConnected = cm.getNetworkCapabilities(activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            if (isConnected) {
                // networkOperator holds the MCC followed by the MNC.
                val operator = (applicationContext.getSystemService(TELEPHONY_SERVICE) as TelephonyManager).networkOperator
                Thread(Runnable {
                    try {
                        val client = OkHttpClient()
                        // The code parameter parses the first three characters and the remainder
                        // as integers and joins them, dropping leading zeros. For example, "25001"
                        // gives "250" and "1", so code=2501. An empty operator sends the literal
                        // text null.
                        val request = Request.Builder()
                            .url("https://server.example/comeon/load.json?code="+if (!TextUtils.isEmpty(operator)) Integer.parseInt(operator.substring(0, 3)).toString() + Integer.parseInt(operator.substring(3)).toString() else "null")
                            .get()
                            .build()
                        // execute() blocks until the reply arrives, which is why this runs on its
                        // own thread.
                        val response = client.newCall(request).execute()
                        val responseData = response.body!!.string()
                        val json = JSONObject(responseData)
                        Log.d("TAG", json.toString())
                        // The result is handed back to the main thread before navigating.
                        runOnUiThread {
                            // A reply without "y" makes optString give "", which also leads to
                            // Offline. Any value other than "value" leads there too.
                            if (json.optString("y") == "value")
                                startActivity(Intent(this, MainActivity4::class.java))
                            else
                                startActivity(Intent(this,Offline::class.java))
                        }
                    } catch (e: IOException) {
                        runOnUiThread {
                            startActivity(Intent(this,Offline::class.java))
                        }
                    } catch (e: JSONException) {
                        runOnUiThread {
                            startActivity(Intent(this,Offline::class.java))
                        }
                    }
                }).start()
            }
            else if (isConnected==false){
                startActivity(Intent(this,Offline::class.java))
            }
        } else {
            // Connectivity check by reaching a public DNS server
            Thread(Runnable {
                try {
                    val sock = Socket()
                    val socketAddress: SocketAddress = InetSocketAddress("8.8.8.8", 53)
                    // Waits at most 1500 ms. A timeout or refused connection throws an
                    // IOException, which is caught below and routed to Offline.
                    sock.connect(socketAddress, 1500)
                    sock.close()
                    // Reads the operator on the UI thread, then starts a second background thread
                    // for the HTTP call so the blocking request stays off the main thread.
                    runOnUiThread {
                        val operator = (applicationContext.getSystemService(TELEPHONY_SERVICE) as TelephonyManager).networkOperator
                        Thread(Runnable {
                            try {
                                val client = OkHttpClient()
                                val request = Request.Builder()
                                    .url("https://server.example/comeon/load.json?code="+if (!TextUtils.isEmpty(operator)) Integer.parseInt(operator.substring(0, 3)).toString() + Integer.parseInt(operator.substring(3)).toString() else "null")
                                    .get()
                                    .build()
                                val response = client.newCall(request).execute()
                                val responseData = response.body!!.string()
                                val json = JSONObject(responseData)
                                Log.d("TAG", json.toString())
                                runOnUiThread {
                                    if (json.optString("y") == "value")
                                        startActivity(Intent(this, MainActivity4::class.java))
                                    else
                                        startActivity(Intent(this,Offline::class.java))
                                }
                            } catch (e: IOException) {
                                runOnUiThread {
                                    startActivity(Intent(this,Offline::class.java))
                                }
                            } catch (e: JSONException) {
                                runOnUiThread {
                                    startActivity(Intent(this,Offline::class.java))
                                }
                            }
                        }).start()
                    }
                } catch (e: IOException) {
                    // Any failure to reach the probe address counts as offline.
                    runOnUiThread {
                        startActivity(Intent(this,Offline::class.java))
                    }
                }
            }).start()
        }
    }
}

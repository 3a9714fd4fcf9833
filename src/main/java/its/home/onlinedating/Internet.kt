/*
 * Decides which screen follows MainActivity3 by checking for a network and then asking a remote
 * JSON config. On API 23 and up it reads the active network's capabilities, and below that it
 * tests reachability with a short TCP connect on a background thread. When online, a second
 * background thread sends an OkHttp GET whose code parameter is built from the telephony network
 * operator. It parses the body as JSON and, back on the UI thread, starts MainActivity4 or
 * Offline. Each IOException or JSONException caught here ends in Offline.
 */
package its.home.onlinedating

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class Internet {
    /**
     * The result shows only as the activity that gets started. When a request is made it runs on
     * its own thread, so this call returns before MainActivity4 or Offline opens.
     * applicationContext supplies the system services, and mainActivity3 is both the context for
     * the intents and the activity that UI work is posted to.
     */
    fun check(applicationContext: Context, mainActivity3: MainActivity3) {
        // NetworkCapabilities and activeNetwork exist only from API 23, so older devices take the
        // socket probe in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val connectivityManager: ConnectivityManager =
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Null when there is no active network; the safe call below then yields null rather
            // than true, so isConnected stays false.
            val networkCapabilities: NetworkCapabilities? =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            var isConnected = false
            // Sets isConnected only when the active network has internet capability. Without one,
            // the user goes straight to Offline.
            if (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
                isConnected = true
            }
            if (isConnected) {
                val telephonyManager =
                    applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Read before the worker starts. The value is the registered operator's MCC
                // followed by its MNC, and empty when it is not available.
                val networkOperator = telephonyManager.networkOperator
                // execute() blocks, and Android forbids network I/O on the main thread, so the
                // request runs on a new thread.
                Thread {
                    try {
                        val client = OkHttpClient()
                        val request: Request = Request.Builder().url(
                            "https://config.example/comeon/load.json?code=" + if (TextUtils.isEmpty(
                                    networkOperator
                                )
                            ) {
                                "null"
                            } else {
                                // An empty operator sends the literal text null. Otherwise the
                                // first three digits and the rest are each parsed to Int and
                                // joined again, which drops leading zeros: "25001" gives 250 and
                                // 1, so the query ends code=2501.
                                java.lang.Integer.toString(
                                    networkOperator.substring(
                                        0,
                                        3
                                    ).toInt()
                                ) + java.lang.Integer.toString(networkOperator.substring(3).toInt())
                            }
                        ).get().build()
                        // Any HTTP status reaches the parsing below; a connection failure throws
                        // IOException, and a body that is not JSON throws JSONException, both
                        // ending in Offline.
                        val response: Response = client.newCall(request).execute()

                        // string() reads the whole body and closes it, and a body can be consumed
                        // only once, so the text is kept in stringBody.
                        val stringBody = response.body!!.string()
                        // Throws JSONException when the text is not a JSON object; that is caught
                        // below.
                        val json = JSONObject(stringBody)
                        Log.d("TAG", json.toString())
                        // startActivity must run on the UI thread; the parsed json is captured by
                        // the lambda and read there.
                        mainActivity3.runOnUiThread {
                            // optString gives "" if "y" is absent, and that case also leads to
                            // Offline. Only the exact value "value" opens MainActivity4.
                            if (json.optString("y") == "value") {
                                mainActivity3.startActivity(
                                    Intent(
                                        mainActivity3,
                                        MainActivity4::class.java
                                    )
                                )

                            } else {
                                mainActivity3.startActivity(
                                    Intent(
                                        mainActivity3,
                                        Offline::class.java
                                    )
                                )
                            }
                        }
                    } catch (e: IOException) {
                        // Network failure during the call or while reading the body.
                        mainActivity3.runOnUiThread {
                            mainActivity3.startActivity(
                                Intent(
                                    mainActivity3,
                                    Offline::class.java
                                )
                            )

                        }
                    } catch (e: JSONException) {
                        // The body was read but is not a JSON object.
                        mainActivity3.runOnUiThread {
                            mainActivity3.startActivity(
                                Intent(
                                    mainActivity3,
                                    Offline::class.java
                                )
                            )

                        }
                    }
                }.start()

            } else {
                if (!isConnected) {
                    // No internet-capable network, so Offline opens right away on the calling
                    // thread, with no request made.
                    mainActivity3.startActivity(
                        Intent(
                            mainActivity3,
                            Offline::class.java
                        )
                    )

                }
            }
        } else {
            // Without NetworkCapabilities, connectivity is judged by whether a TCP connect
            // succeeds; the probe blocks, so it runs on its own thread.
            Thread {
                try {
                    val socket = Socket()
                    // Gives up after 1500 ms. A timeout or refusal throws IOException, caught at
                    // the outer catch, so no config request is sent.
                    socket.connect(InetSocketAddress("8.8.8.8", 53), 1500)
                    socket.close()
                    // The probe succeeded. From here the flow matches the API 23 path: the
                    // operator is read on the UI thread, and the request runs on a further thread.
                    mainActivity3.runOnUiThread {
                        val telephonyManager =
                            applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val networkOperator = telephonyManager.networkOperator
                        Thread {
                            try {
                                val client = OkHttpClient()
                                val request: Request = Request.Builder().url(
                                    "https://config.example/comeon/load.json?code=" + if (TextUtils.isEmpty(
                                            networkOperator
                                        )
                                    ) {
                                        "null"
                                    } else {
                                        // Same code encoding as the API 23 branch: empty gives
                                        // "null", otherwise the two numeric parts are joined
                                        // without leading zeros.
                                        java.lang.Integer.toString(
                                            networkOperator.substring(
                                                0,
                                                3
                                            ).toInt()
                                        ) + java.lang.Integer.toString(
                                            networkOperator.substring(
                                                3
                                            ).toInt()
                                        )
                                    }
                                ).get().build()
                                val response: Response = client.newCall(request).execute()

                                val stringBody = response.body!!.string()
                                val json = JSONObject(stringBody)
                                Log.d("TAG", json.toString())
                                mainActivity3.runOnUiThread {
                                    // Same rule as above: only a y field equal to value opens
                                    // MainActivity4, and a missing y yields "" and leads to
                                    // Offline.
                                    if (json.optString("y") == "value") {
                                        mainActivity3.startActivity(
                                            Intent(
                                                mainActivity3,
                                                MainActivity4::class.java
                                            )
                                        )

                                    } else {
                                        mainActivity3.startActivity(
                                            Intent(
                                                mainActivity3,
                                                Offline::class.java
                                            )
                                        )
                                    }
                                }
                            } catch (e: IOException) {
                                mainActivity3.runOnUiThread {
                                    mainActivity3.startActivity(
                                        Intent(
                                            mainActivity3,
                                            Offline::class.java
                                        )
                                    )

                                }
                            } catch (e: JSONException) {
                                mainActivity3.runOnUiThread {
                                    mainActivity3.startActivity(
                                        Intent(
                                            mainActivity3,
                                            Offline::class.java
                                        )
                                    )

                                }
                            }
                        }.start()
                    }
                } catch (e: IOException) {
                    // The socket probe failed, so the device is treated as offline.
                    mainActivity3.runOnUiThread {
                        mainActivity3.startActivity(
                            Intent(
                                mainActivity3,
                                Offline::class.java
                            )
                        )
                    }
                }
            }.start()

        }
    }
}

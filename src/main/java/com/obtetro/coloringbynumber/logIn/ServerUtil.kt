/*
 * Builds signed JSON report bodies, posts them to a reporting endpoint and turns the reply into a
 * string. buildReportBody makes sure a uid is stored in UserSessionPrefs, encodes the payload with
 * a character-swapped Base64 and signs the fields gathered so far with an MD5 hex digest.
 * reportData2Server sends that body on the IO dispatcher and unpacks the response. signTreeMap and
 * buildLoginData are separate helpers for key-ordered signatures and login payloads.
 */
package com.obtetro.coloringbynumber.logIn

import android.util.Base64
import api.ApiClient
import api.ApiConstants
import com.obtetro.coloringbynumber.PaintByNumberApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.LogUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.awaitResponse
import login.session.UserSessionPrefs
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TreeMap
import java.util.UUID
import kotlin.jvm.JvmStatic

object ServerUtil {
    private const val signKey = "YOUR_SOCIAL_KEY"
    const val sourceType = "2"
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    // Signature: concatenated keys and values plus a salt, MD5 hashed
    private fun signJsonObject(json: JSONObject): String {
        val builder = StringBuilder()
        // Keys are hashed in JSONObject's iteration order as "keyvalue" pairs with no separator,
        // so the receiver must join them in the same order.
        json.keys().forEach { key ->
            builder.append(key)
            builder.append(json[key])
        }
        builder.append("YOUR_SIGN_SALT")
        return md5Hex(builder.toString().toByteArray()).lowercase(Locale.CHINA)
    }

    /**
     * Hashes the bytes with MD5 and writes the 16-byte digest as 32 hex characters, high nibble
     * first.
     */
    private fun md5Hex(digest: ByteArray): String {
        val hexDigits = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f'
        )
        val mdTemp = MessageDigest.getInstance("MD5")
        mdTemp.update(digest)
        val md = mdTemp.digest()
        val j = md.size
        val buf = CharArray(j * 2)
        var k = 0
        for (b in md) {
            val byte0 = b.toInt()
            // toInt() sign-extends, so byte -1 becomes 0xFFFFFFFF; the masks still give 'f' and
            // 'f'.
            buf[k++] = hexDigits[byte0 ushr 4 and 0xf]
            buf[k++] = hexDigits[byte0 and 0xf]
        }
        return String(buf)
    }

    @JvmStatic
    fun signTreeMap(treeMap: TreeMap<String, Any?>): String {
        val strBuilder = StringBuilder()
        val keyIterator: Iterator<*> = treeMap.keys.iterator()
        while (keyIterator.hasNext()) {
            val key = keyIterator.next() as String?
            strBuilder.append(key).append("=").append(treeMap[key])
        }
        strBuilder.append(signKey)
        val md5: String = md5Hex(strBuilder.toString().toByteArray())
        val source: String = md5.lowercase(Locale.CHINA)
        return source
    }

    // Base64 without wrapping, with "/", "+" and "=" swapped for URL-safe characters
    @JvmStatic
    fun encodeSafeBase64(str: String): String {
        // Flag 2 is Base64.NO_WRAP, so the output has no line breaks.
        val base64Bytes: ByteArray = Base64.encode(str.toByteArray(), 2)
        val base64 = String(base64Bytes)
        return base64.replace("/", "|").replace("+", "_").replace("=", "@")
    }

    /**
     * Reverses encodeSafeBase64; input that is not valid Base64 after the swap makes Base64.decode
     * throw IllegalArgumentException.
     */
    fun decodeSafeBase64(str: String): String {
        val base64Bytes: ByteArray = Base64.decode(
            str.replace("|", "/").replace("_", "+").replace("@", "="),
            Base64.NO_WRAP
        )
        return String(base64Bytes)
    }

    @JvmStatic
    fun buildLoginData(
        pt: String,
        openId: String = "",
        nickName: String = "",
        profileUrl: String = "",
        province: String = "",
        city: String = "",
        gender: Int = -1,
        unionId: String = ""
    ): String {
        // Unset fields are sent as empty strings, and gender as -1.
        val data = JSONObject()
        data.put("pt", pt)
        data.put("openid", openId)
        data.put("Nickname", encodeSafeBase64(nickName))
        data.put("AvatarURL", profileUrl)
        data.put("Province", province)
        data.put("City", city)
        data.put("Gender", gender)
        data.put("unionid", unionId)
        return data.toString()
    }

    @JvmStatic
    fun buildReportBody(eventType: String, data: String): RequestBody {
        val reportJson = JSONObject()
        reportJson.put("#version", "1.0.0")
        reportJson.put("type", eventType)
        // A uid is generated only when none is stored, and it is saved so later reports reuse it.
        var uid: String? = UserSessionPrefs.uid
        if (uid.isNullOrEmpty()) {
            uid = UUID.randomUUID().toString()
            UserSessionPrefs.uid = uid
        }
        reportJson.put("uid", uid)
        reportJson.put("cid", UserSessionPrefs.cid)
        reportJson.put("t", dateFormat.format(System.currentTimeMillis()))
        reportJson.put("data", encodeSafeBase64(data))
        // The signature covers only #version, type, uid, cid, t and data; pkg and pver are added
        // afterwards and are not part of it.
        reportJson.put("#auth", signJsonObject(reportJson))
        reportJson.put("pkg", PaintByNumberApplication.getInstance().packageName)
        reportJson.put("pver", "2.8.5")
        LogUtils.log("DEV==server==reportJson", reportJson.toString() + "==" + data)
        LogUtils.log("DEV==server==reportJson", reportJson)
        return RequestBody.create(
            MediaType.parse("application/json"),
            reportJson.toString()
        )
    }

    suspend fun reportData2Server(eventType: String, data: String): String {
        // Stays "error" when the body is null, the state is not "ok", or any exception is thrown.
        var retData: String = "error"
        try {
            val responseString = withContext(Dispatchers.IO) {
                val call = ApiClient.getApiService().putUserInfo(ApiConstants.reportPath, buildReportBody(eventType, data))
                val response = call.awaitResponse()
                response.body()?.string()
            }
            if (responseString != null) {
                val jsonObj = JSONObject(responseString)
                // A "save" event returns the msg field as is; every other event returns the data
                // field after Base64 decoding.
                retData = if (jsonObj.getString("state").equals("ok", true)) {
                    if (eventType.equals("save", true)) {
                        jsonObj.getString("msg")
                    } else {
                        decodeSafeBase64(jsonObj.getString("data"))
                    }
                } else {
                    "error"
                }
                LogUtils.log("DEV==server==response", eventType + "==" + retData)
            }
        } catch (e: Exception) {
            LogUtils.log("DEV==server==response", e.message)
        }
        return retData
    }
}

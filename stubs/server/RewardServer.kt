// Replacement for the app's reward server, which can't be had here: the JDK's HTTP server on this
// machine's loopback, keeping its users in memory and answering au, gb, rd2 and st as the app's own
// parsers read them. It checks each token with the signer it is given (the app's hashWithSalt, so the
// same secret key and salt). Group membership lives on the game's server: its stand-in is the set of
// member names given at start.
package rewardserver

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate

class RewardServer(private val members: Set<String>, private val sign: (String) -> String) {

    /** Balance in raw points (20 make one unit on screen), units sent, and videos left today. */
    class User(var balance: Int = 0, var sent: Int = 0, var videos: Int = VIDEOS_PER_DAY) {
        var day: LocalDate = LocalDate.now()
        var lastPayout = 0L
        val rewardIds = HashSet<String>()
    }

    val users = HashMap<String, User>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/") { exchange ->
            val body = synchronized(this) { answer(exchange.requestURI) }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun answer(uri: URI): String {
        val query = uri.rawQuery.orEmpty().split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val userId = query["userid"].orEmpty()
        val rewardId = query["rid"]
        val login = query["login"]
        if (query["token"] != sign(userId + (rewardId ?: login ?: ""))) return error("bad token")
        val request = uri.path.removePrefix("/").removeSuffix(".php")
        if (request == "au") users.getOrPut(userId) { User() }
        val user = users[userId] ?: return error("no user")
        if (user.day != LocalDate.now()) {
            user.day = LocalDate.now()
            user.videos = VIDEOS_PER_DAY
        }
        return when {
            request == "au" -> "{\"userExist\":true}"
            request == "gb" -> "[{\"balance\":${user.balance},\"balanceSent\":${user.sent}},{\"ads\":${user.videos}}]"
            request == "rd2" && rewardId != null -> reward(user, rewardId)
            request == "st" && login != null -> payout(user, login)
            else -> error("bad request")
        }
    }

    /** Credits one watched video, once per reward id: a repeated id is answered as before. */
    private fun reward(user: User, rewardId: String): String {
        if (rewardId !in user.rewardIds) {
            if (user.videos < 1) return error("no videos left")
            user.rewardIds += rewardId
            user.videos--
            user.balance += POINTS_PER_VIDEO
        }
        return "{\"result\":\"succ\"}"
    }

    private fun payout(user: User, login: String): String {
        val now = System.currentTimeMillis()
        return when {
            user.balance < 20 -> error("balance < 20")
            now - user.lastPayout < PAYOUT_INTERVAL -> error("too offen")
            login !in members -> "{\"userInGroup\":false}"
            else -> {
                user.sent += user.balance / 20
                user.balance %= 20
                user.lastPayout = now
                "{\"userInGroup\":true}"
            }
        }
    }

    private fun error(text: String) = "{\"error\":\"$text\"}"

    companion object {
        const val VIDEOS_PER_DAY = 10
        const val POINTS_PER_VIDEO = 2
        const val PAYOUT_INTERVAL = 24 * 60 * 60 * 1000L
    }
}

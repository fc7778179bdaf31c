package cyou.joiplay.joiplay.utilities

import com.fasterxml.jackson.annotation.I_2
import java.net.URL

fun networkStringFromUrl(url: String): String {
  // static read of the okhttp class before the request
  okhttp3.u_2.a_3
  // The fetched bytes are always decoded as UTF-8.
  return String(I_2.I(URL(url)), Charsets.UTF_8)
}

/*
 * Serves two roles by mode: with 0 it is a dialog action that forwards to
 * RtpManager.onDialogAction and returns Unit; otherwise it filters a file picker, letting
 * directories through so they can be browsed and accepting only the installer file named for the
 * current game type.
 */
package cyou.joiplay.joiplay.utilities

import java.io.File
import java.util.Locale

class GameFileFilter(
    private val game: RtpManager,
    private val mode: Int,
) : (Any?) -> Any {
    override fun invoke(t: Any?): Any {
        when (mode) {
            0 -> {
                game.onDialogAction()
                return Unit
            }
            else -> {
                val f = t as File
                // Names match case-insensitively, so Setup.EXE passes for setup.exe; an unknown
                // type rejects everything, directories included.
                when (game.type) {
                    "rpgmxp" ->
                        return f.isDirectory ||
                            f.name.lowercase(Locale.getDefault())
                                .contentEquals(game.xpInstallerName.lowercase(Locale.getDefault()))
                    "rpgmvx" ->
                        return f.isDirectory ||
                            f.name.lowercase(Locale.getDefault())
                                .contentEquals(game.vxInstallerName.lowercase(Locale.getDefault()))
                    "rpgmvxace" ->
                        return f.isDirectory ||
                            f.name.lowercase(Locale.getDefault())
                                .contentEquals(game.aceInstallerName.lowercase(Locale.getDefault()))
                    else -> return false
                }
            }
        }
    }
}

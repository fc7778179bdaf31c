# Installed by the game menu's "Launch with developer tools": turns on Ren'Py's developer mode
# (Shift+D developer menu, Shift+R reload) and the console (Shift+O) for this game.
init 999 python:
    config.developer = True
    config.console = True

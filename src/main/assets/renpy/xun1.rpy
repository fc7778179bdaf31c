# Installed by the game menu's "Unpack archives" (Ren'Py 7, Python 2): on start, writes every file
# the game reads from its .rpa archives into the game folder, skipping files already there.
init 999 python:
    import os

    def _xun_unpack():
        for name in renpy.list_files():
            target = os.path.join(config.gamedir, name)
            if os.path.exists(target):
                continue
            folder = os.path.dirname(target)
            if not os.path.isdir(folder):
                os.makedirs(folder)
            src = renpy.file(name)
            out = open(target, "wb")
            out.write(src.read())
            out.close()
            src.close()

    _xun_unpack()

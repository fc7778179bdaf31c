# Installed by the game menu's "Unpack archives" (Ren'Py 8, Python 3): on start, writes every file
# the game reads from its .rpa archives into the game folder, skipping files already there.
init 999 python:
    import os

    def _xun_unpack():
        for name in renpy.list_files():
            target = os.path.join(config.gamedir, name)
            if os.path.exists(target):
                continue
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with renpy.file(name) as src, open(target, "wb") as out:
                out.write(src.read())

    _xun_unpack()

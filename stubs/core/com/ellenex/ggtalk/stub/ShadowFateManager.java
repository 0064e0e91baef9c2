/*
 * The static block reads catalogue.txt's game rows once, from a path relative to the working
 * directory, and turns a read error into IllegalStateException; getFateListNative wraps those same
 * Game objects.
 */
package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Fate;
import com.ellenex.ggtalk.model.FateManager;
import com.ellenex.ggtalk.stub.ShadowFate.Game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Stands in for the native core's game list: the games the server offers, from catalogue.txt. */
@Implements(FateManager.class)
public class ShadowFateManager {
    private static final File CATALOGUE = new File("stubs/core/com/ellenex/ggtalk/stub/catalogue.txt");
    static final ArrayList<Game> sGames = new ArrayList<Game>();

    static {
        for (String[] f : catalogue("game")) {
            sGames.add(new Game(f));
        }
    }

    /** The catalogue lines of one kind, split into fields (the kind itself dropped). */
    static List<String[]> catalogue(String kind) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(CATALOGUE.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                if (f[0].equals(kind)) {
                    rows.add(java.util.Arrays.copyOfRange(f, 1, f.length));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    @Implementation
    protected int ReqFateListNative(long ptr, int type, int page) {
        return Server.reply(20016, 0, 0);
    }

    @Implementation
    protected ArrayList<Fate> getFateListNative(long ptr) {
        ArrayList<Fate> list = new ArrayList<Fate>();
        for (Game g : sGames) {
            list.add(new Fate(Server.handle(g)));
        }
        return list;
    }
}

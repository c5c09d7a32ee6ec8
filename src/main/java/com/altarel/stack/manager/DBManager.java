/*
 * Stores and reloads a game's state in two SQLite tables, TGame with one row per game and TPlayer
 * with one row per player, linked by IdGame. The get overloads copy a TGame row into a
 * ChatLobbyActivity or LobbyActivity through its setters and rebuild its players, rotated so the
 * player saved as first is at index 0. The save overloads read the same getters back: they insert
 * a new game and store its id on the activity when it has none, and update otherwise. getAll
 * summarises every game, while delete and deleteAll remove rows from both tables. Exceptions are
 * caught and returned rather than thrown: lists come back as [status, players] with "OK" or the
 * exception message, and the String methods return an error text.
 */
package com.altarel.stack.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Holds no game state of its own; each call reads or writes the tables directly and hands results
 * back through the passed activity and the return value, so two calls see each other's changes
 * only through the database.
 */
public class DBManager{

    /**
     * Single helper shared by all methods; each asks it for a readable or writable database when
     * needed and calls close() on it along its success path, so no open handle is kept between
     * calls.
     */
    private DBHelper dbHelper;

    /**
     * The context is passed straight to DBHelper; this class keeps no other reference to it.
     */
    public DBManager( Context ctx )
    {
        dbHelper = new DBHelper( ctx );
    }

    /**
     * Returns a two-element list: index 0 is the status String, "OK" on success or the exception
     * message, and index 1 is an ArrayList of GameSummary holding IdGame, NameGioc and DataIns for
     * every TGame row in cursor order. On failure index 1 still holds the summaries built before
     * the error, so callers should check index 0 before trusting the list.
     */
    public ArrayList getAll()
    {
        ArrayList tempResult = new ArrayList();
        ArrayList plGame = new ArrayList();

        try
        {
            // All columns of every row are fetched; no selection or ordering is applied.
            Cursor crs = dbHelper.getReadableDatabase().query(
                    "TGame", null, null, null, null, null, null);
            // With an empty TGame the cursor has no row: the loop is skipped and the list stays empty.
            crs.moveToFirst();

            int countCrs = -1;
            String sDate;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date dataIns;
            GameSummary gs;

            // The do-while reads the current row before advancing, which is why moveToFirst had to
            // run first; moveToNext returns false after the last row and ends the loop.
            if ( crs.getCount() > 0 ) do
            {
                countCrs ++;

                gs = new GameSummary();
                gs.setIdGame( new Integer(
                        crs.getInt(crs.getColumnIndex("IdGame"))));
                gs.setNameGioc(
                        crs.getString(crs.getColumnIndex("NameGioc")));

                // DataIns is read as text and must match the yyyy-MM-dd HH:mm:ss pattern that save
                // writes; a row whose text does not parse throws ParseException, which ends the
                // whole scan in the catch block.
                sDate = crs.getString(crs.getColumnIndex("DataIns"));
                dataIns = dateFormat.parse(sDate);

                gs.setDataIns(dataIns);

                plGame.add( gs );
            }
            while( crs.moveToNext() );
            crs.close();

        }
        catch ( Exception e ) {
            // The helper is closed before reporting, and the error message takes the place of "OK"
            // so the list keeps the same shape for the caller.
            dbHelper.close();
            tempResult.add( e.getMessage() );
            tempResult.add( plGame );
            return tempResult;
        }

        dbHelper.close();

        tempResult.add("OK");
        tempResult.add( plGame );

        return tempResult;
    }

    /**
     * Loads the game whose id is generalClass.getIdGame() into generalClass through its setters,
     * then rebuilds its players from TPlayer. The plArray argument is only replaced by a fresh
     * list, never filled, so the caller must take the players from index 1 of the returned
     * [status, players] list. A null id, a missing game row or a game with no player rows makes a
     * toString or cursor read throw, and the caught message is returned at index 0.
     */
    public ArrayList get(ChatLobbyActivity generalClass, ArrayList plArray )
    {

        ArrayList tempResult = new ArrayList();
        try
        {

            SQLiteDatabase dbRead = dbHelper.getReadableDatabase();

            // Selects the rows whose IdGame equals the activity's id, bound as a selection
            // argument; only the first row returned is read.
            Cursor crs = dbRead.query(
                    "TGame", null,
                    "IdGame = ?", new String[] {
                            generalClass.getIdGame().toString() }, null, null, null);
            crs.moveToFirst();

            // IdGame is written back from the row itself, so the activity ends with the same id it
            // was queried with.
            generalClass.setIdGame( new Integer(
                    crs.getInt(crs.getColumnIndex("IdGame"))));
            generalClass.setNameGioc(
                    crs.getString( crs.getColumnIndex("NameGioc") ) );
            generalClass.setInitTotStack(new Integer(
                    crs.getInt( crs.getColumnIndex("InitTotStack"))));
            generalClass.setBigBlind(new Integer(
                    crs.getInt( crs.getColumnIndex("BigBlind"))));
            generalClass.setTotPot(new Integer(
                    crs.getInt( crs.getColumnIndex("TotPot"))));
            generalClass.setTotPotTurnoPrec(new Integer(
                    crs.getInt( crs.getColumnIndex("TotPotTurnoPrec"))));
            generalClass.setIndiceDealer(new Integer(
                    crs.getInt( crs.getColumnIndex("IndiceDealer"))));
            generalClass.setIndiceTurno(new Integer(
                    crs.getInt( crs.getColumnIndex("IndiceTurno"))));
            generalClass.setBetTurno(new Integer(
                    crs.getInt(crs.getColumnIndex("BetTurno"))));

            generalClass.setCodeDealer(
                    crs.getString( crs.getColumnIndex("CodeDealer") ) );
            generalClass.setCodeRilancio(
                    crs.getString( crs.getColumnIndex("CodeRilancio") ) );

            generalClass.setCodeBigBlind(
                    crs.getString( crs.getColumnIndex("CodeBigBlind") ) );

            generalClass.setNumGiocFold(new Integer(
                    crs.getInt( crs.getColumnIndex("NumGiocFold"))));
            generalClass.setNumGiocOut(new Integer(
                    crs.getInt(crs.getColumnIndex("NumGiocOut"))));
            generalClass.setNumGiocAllIn(new Integer(
                    crs.getInt(crs.getColumnIndex("NumGiocAllIn"))));

            generalClass.setFish10Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish10Bet"))));
            generalClass.setFish20Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish20Bet"))));
            generalClass.setFish50Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish50Bet"))));
            generalClass.setFish100Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish100Bet"))));
            generalClass.setFish200Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish200Bet"))));

            generalClass.setNumGioc(new Integer(
                    crs.getInt( crs.getColumnIndex("NumGioc"))));

            // TotPotArray is a ";"-joined list of integers written by save. Example: "100;250;40"
            // splits into three strings and becomes the list [100, 250, 40]; null or "" leaves the
            // list empty. A part that is not an integer throws NumberFormatException and fails the
            // whole load.
            String sSplit[];
            ArrayList tempList = new ArrayList();
            String totPotArray = crs.getString( crs.getColumnIndex("TotPotArray") );
            if ( totPotArray != null && !"".equals(totPotArray) ) {
                sSplit = totPotArray.split(";");
                if (sSplit != null) {
                    for (int count = 0; count < sSplit.length; count++) {
                        tempList.add(new Integer(sSplit[count]));
                    }
                }
            }

            // The list is set even when empty, so any earlier value on the activity is replaced.
            generalClass.setTotPotArray(tempList);

            generalClass.setFish10Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish10Imp"))));
            generalClass.setFish20Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish20Imp"))));
            generalClass.setFish50Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish50Imp"))));
            generalClass.setFish100Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish100Imp"))));
            generalClass.setFish200Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish200Imp"))));

            // gestione giocatori
            String codeFirstPlayer = crs.getString( crs.getColumnIndex("CodeFirstPlayer") );

            // trovo l'indice del primo player salvato in plArray
            int indiceFirst = -1;

            // countCrs is the zero-based index of the player row being read; it starts at -1
            // because it is incremented at the top of each pass.
            int countCrs = -1;
            int count = 0;

            // The parameter is rebound to a new list, so the caller's own list object is left as
            // it was.
            plArray = new ArrayList();
            // Player rows are fetched with no ordering clause; the rotation below relies only on
            // CodeFirstPlayer to decide which player ends up at index 0.
            Cursor crsPl = dbRead.query(
                    "TPlayer", null,
                    "IdGame = ?", new String[] {
                            generalClass.getIdGame().toString() }, null, null, null);
            crsPl.moveToFirst();

            // The do-while reads a row before checking for another, so it assumes at least one
            // player row; with none, the first column read throws and the catch returns the
            // message.
            do
            {

                countCrs++;

                PlayerClass pcTemp = new PlayerClass();
                pcTemp.setCodePl( crsPl.getString(crsPl.getColumnIndex("CodePl")) );
                pcTemp.setNamePl( crsPl.getString(crsPl.getColumnIndex("NamePl")) );
                pcTemp.setTotBet( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotBet"))) );
                pcTemp.setTotStack( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotStack"))) );
                pcTemp.setTotAllInPers( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotAllInPers"))) );

                pcTemp.setFish10Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish10Num"))) );
                pcTemp.setFish20Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish20Num"))) );
                pcTemp.setFish50Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish50Num"))) );
                pcTemp.setFish100Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish100Num"))) );
                pcTemp.setFish200Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish200Num"))) );

                pcTemp.setFish10Bet( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish10Bet"))) );
                pcTemp.setFish20Bet( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish20Bet"))) );
                pcTemp.setFish50Bet( new Integer(
                        crsPl.getInt( crsPl.getColumnIndex("Fish50Bet") )) );
                pcTemp.setFish100Bet( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish100Bet"))) );
                pcTemp.setFish200Bet( new Integer(
                        crsPl.getInt( crsPl.getColumnIndex("Fish200Bet") )) );

                String inGioco =
                        crsPl.getString(crsPl.getColumnIndex("InGioco"));

                // Flags are stored as "S" or "N"; any other value, including null, loads as false.
                if ( "S".equals( inGioco ) ) {
                    pcTemp.setInGioco(true);
                }
                else {
                    pcTemp.setInGioco(false);
                }

                String eliminato =
                        crsPl.getString(crsPl.getColumnIndex("Eliminato"));

                if ( "S".equals( eliminato ) ) {
                    pcTemp.setEliminato(true);
                }
                else {
                    pcTemp.setEliminato(false);
                }


                pcTemp.setTotWin( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotWin"))) );
                pcTemp.setTotFold( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotFold"))) );

                plArray.add( pcTemp );

                // codeFirstPlayer comes from the TGame row; if it is null this call throws, and if
                // no player code matches, indiceFirst stays -1.
                if ( codeFirstPlayer.equals(pcTemp.getCodePl()) ) {
                    indiceFirst = countCrs;
                }


            }
            while( crsPl.moveToNext() );
            crsPl.close();
            crs.close();

            // riordino l'array dei player
            if ( indiceFirst != 0 ) {
                // Rotates the list left by indiceFirst. Example: rows A, B, C, D with C first
                // gives indiceFirst = 2; appending A and B makes A, B, C, D, A, B, and removing
                // the front twice leaves C, D, A, B. With -1 both loops do nothing and the read
                // order is kept.
                for ( count=0; count < indiceFirst; count++ ) {
                    plArray.add( plArray.get(count) );
                }
                // Removal has to follow the copies: the appends read items from the front by
                // index, and removing first would shift those indices.
                for ( count=0; count < indiceFirst; count++ ) {
                    plArray.remove( 0 );
                }
            }
        }
        catch ( Exception e ) {
            // On failure index 1 holds whatever plArray refers to at that moment: the caller's
            // list if the error came before the rebind, otherwise the players read so far. The
            // activity keeps any fields already set from the game row.
            dbHelper.close();
            tempResult.add( e.getMessage() );
            tempResult.add( plArray );
            return tempResult;
        }

        dbHelper.close();

        tempResult.add("OK");
        tempResult.add( plArray );

        return tempResult;

    }

    /**
     * Writes the activity's game fields to TGame and each PlayerClass in plArray to TPlayer,
     * returning null once everything is written or an error text otherwise. When the activity has
     * no id, the game and all players are inserted and the new id is stored on the activity; with
     * an id, the game row and each player row matching IdGame and CodePl are updated. plArray must
     * hold at least one player, since its first entry's code is saved as CodeFirstPlayer.
     */
    public String save(ChatLobbyActivity generalClass, ArrayList plArray )
    {

        try {

            ContentValues cvGame = new ContentValues();

            cvGame.put( "NameGioc", generalClass.getNameGioc() );

            // DataIns is set to the current time on every save, updates included, so getAll shows
            // the time of the latest save.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Timestamp adesso = new Timestamp( System.currentTimeMillis() );
            cvGame.put( "DataIns", dateFormat.format(adesso) );

            cvGame.put( "InitTotStack", generalClass.getInitTotStack() );
            cvGame.put( "BigBlind", generalClass.getBigBlind() );
            cvGame.put( "TotPot", generalClass.getTotPot() );
            cvGame.put( "TotPotTurnoPrec", generalClass.getTotPotTurnoPrec() );
            cvGame.put( "IndiceDealer", generalClass.getIndiceDealer() );
            cvGame.put( "IndiceTurno", generalClass.getIndiceTurno() );
            cvGame.put( "BetTurno", generalClass.getBetTurno() );

            cvGame.put( "CodeDealer", generalClass.getCodeDealer() );
            cvGame.put( "CodeRilancio", generalClass.getCodeRilancio() );
            cvGame.put( "CodeBigBlind", generalClass.getCodeBigBlind() );
            // The code of the player at index 0 is saved so get can rotate the reloaded list back
            // to this same first player. An empty plArray throws IndexOutOfBoundsException here
            // and its message is returned.
            cvGame.put( "CodeFirstPlayer", ((PlayerClass)plArray.get(0)).getCodePl() );

            cvGame.put( "NumGiocFold", generalClass.getNumGiocFold() );
            cvGame.put( "NumGiocOut", generalClass.getNumGiocOut() );
            cvGame.put( "NumGiocAllIn", generalClass.getNumGiocAllIn() );

            cvGame.put( "Fish10Bet", generalClass.getFish10Bet() );
            cvGame.put( "Fish20Bet", generalClass.getFish20Bet() );
            cvGame.put( "Fish50Bet", generalClass.getFish50Bet() );
            cvGame.put( "Fish100Bet", generalClass.getFish100Bet() );
            cvGame.put( "Fish200Bet", generalClass.getFish200Bet() );

            cvGame.put( "NumGioc", generalClass.getNumGioc() );

            // Joins the integers with ";" and no trailing separator: [100, 250, 40] becomes
            // "100;250;40", a single item gives just that number, and a null or empty list stores
            // "". get splits this same format.
            String totPotArray = "";
            ArrayList tempList = generalClass.getTotPotArray();
            if ( tempList != null ) {
                for (int count = 0; count < tempList.size(); count++)
                {
                    totPotArray += tempList.get(count);
                    if ( count != tempList.size() - 1 )
                        totPotArray += ";";
                }
            }
            cvGame.put( "TotPotArray", totPotArray );

            cvGame.put( "Fish10Imp", generalClass.getFish10Imp() );
            cvGame.put( "Fish20Imp", generalClass.getFish20Imp() );
            cvGame.put( "Fish50Imp", generalClass.getFish50Imp() );
            cvGame.put( "Fish100Imp", generalClass.getFish100Imp() );
            cvGame.put( "Fish200Imp", generalClass.getFish200Imp() );

            boolean insert = true;

            // salvataggio
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null id marks a game not yet saved; this branch also decides, through insert,
            // whether the player rows below are inserted or updated.
            if ( generalClass.getIdGame() == null ) {
                db.insert( "TGame", null, cvGame );
                dbHelper.close();

                SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
                // The new id is read back as the largest IdGame in TGame, taken from the first row
                // of a descending sort; this relies on the just-inserted row holding the highest
                // id.
                Cursor crs = dbRead.query(
                        "TGame", new String[]{"IdGame"},
                        null, null, null, null, "IdGame DESC");
                crs.moveToFirst();

                // Setting the id on the activity is what lets the player rows below reference the
                // game and makes the next save take the update branch.
                generalClass.setIdGame(new Integer(
                        crs.getInt(crs.getColumnIndex("IdGame"))));
                crs.close();

                dbHelper.close();

            }
            else {
                insert = false;
                // Every column in cvGame is rewritten on update, not only the changed ones.
                db.update( "TGame", cvGame, "IdGame = ?",
                        new String[] { generalClass.getIdGame().toString() } );
                dbHelper.close();
            }

            // Players are written one at a time in list order, each with its own database fetch
            // and close. No transaction is used, so an error on one player returns at once,
            // earlier players stay written and later ones are skipped.
            for ( int count = 0; count < plArray.size(); count++ ) {
                PlayerClass pcTemp = (PlayerClass) plArray.get(count);

                ContentValues cvPlayer = new ContentValues();

                // This is the activity's id as set above, so on a first save it is the id just
                // read back.
                cvPlayer.put( "IdGame", generalClass.getIdGame() );
                cvPlayer.put( "CodePl", pcTemp.getCodePl() );
                cvPlayer.put( "NamePl", pcTemp.getNamePl() );
                cvPlayer.put( "TotBet", pcTemp.getTotBet() );
                cvPlayer.put( "TotStack", pcTemp.getTotStack() );
                cvPlayer.put( "TotAllInPers", pcTemp.getTotAllInPers() );

                cvPlayer.put( "Fish10Num", pcTemp.getFish10Num() );
                cvPlayer.put( "Fish20Num", pcTemp.getFish20Num() );
                cvPlayer.put( "Fish50Num", pcTemp.getFish50Num() );
                cvPlayer.put( "Fish100Num", pcTemp.getFish100Num() );
                cvPlayer.put( "Fish200Num", pcTemp.getFish200Num() );

                cvPlayer.put( "Fish10Bet", pcTemp.getFish10Bet() );
                cvPlayer.put( "Fish20Bet", pcTemp.getFish20Bet() );
                cvPlayer.put( "Fish50Bet", pcTemp.getFish50Bet() );
                cvPlayer.put( "Fish100Bet", pcTemp.getFish100Bet() );
                cvPlayer.put( "Fish200Bet", pcTemp.getFish200Bet() );

                // Booleans are stored as "S" or "N", the two values that get maps back to true and
                // false.
                if ( pcTemp.isInGioco() ) {
                    cvPlayer.put( "InGioco", "S" );
                }
                else {
                    cvPlayer.put( "InGioco", "N" );
                }

                if ( pcTemp.isEliminato() ) {
                    cvPlayer.put( "Eliminato", "S" );
                }
                else {
                    cvPlayer.put( "Eliminato", "N" );
                }

                cvPlayer.put( "TotWin", pcTemp.getTotWin() );
                cvPlayer.put( "TotFold", pcTemp.getTotFold() );

                db = dbHelper.getWritableDatabase();
                // insert was chosen once for the whole game, so all players are inserted on a
                // first save and all are updated on later ones; the update path relies on each
                // player already having a row for this IdGame and CodePl.
                if ( insert ) {
                    // SQLiteDatabase.insert returns -1 when the row could not be inserted; a fixed
                    // text is then returned in place of null.
                    if ( db.insert( "TPlayer", null, cvPlayer ) == -1 )
                        return "nessun inserimento player";
                    dbHelper.close();
                }
                else {
                    // Rows are matched by game id and player code together, so the same CodePl
                    // stored under another game is untouched.
                    long result = db.update("TPlayer", cvPlayer, "IdGame = ? AND CodePl = ?",
                            new String[] { generalClass.getIdGame().toString() , pcTemp.getCodePl() } );
                    if ( result == -1 )
                        return "nessun update player";
                    dbHelper.close();
                }

            }

        }
        catch ( Exception e ) {
            // Any exception, such as a failed cast of a list entry to PlayerClass, is returned as
            // its message instead of being thrown.
            return e.getMessage();
        }

        // Reached only after the game row and every player row were written.
        return null;

    }

    /**
     * Same load steps as the ChatLobbyActivity overload, applied to a LobbyActivity: game fields
     * through its setters, players rebuilt from TPlayer and rotated to CodeFirstPlayer, result
     * returned as [status, players].
     */
    public ArrayList get(LobbyActivity generalClass, ArrayList plArray )
    {

        ArrayList tempResult = new ArrayList();
        try
        {

            SQLiteDatabase dbRead = dbHelper.getReadableDatabase();

            Cursor crs = dbRead.query(
                    "TGame", null,
                    "IdGame = ?", new String[] {
                            generalClass.getIdGame().toString() }, null, null, null);
            crs.moveToFirst();

            generalClass.setIdGame( new Integer(
                    crs.getInt(crs.getColumnIndex("IdGame"))));
            generalClass.setNameGioc(
                    crs.getString( crs.getColumnIndex("NameGioc") ) );
            generalClass.setInitTotStack(new Integer(
                    crs.getInt( crs.getColumnIndex("InitTotStack"))));
            generalClass.setBigBlind(new Integer(
                    crs.getInt( crs.getColumnIndex("BigBlind"))));
            generalClass.setTotPot(new Integer(
                    crs.getInt( crs.getColumnIndex("TotPot"))));
            generalClass.setTotPotTurnoPrec(new Integer(
                    crs.getInt( crs.getColumnIndex("TotPotTurnoPrec"))));
            generalClass.setIndiceDealer(new Integer(
                    crs.getInt( crs.getColumnIndex("IndiceDealer"))));
            generalClass.setIndiceTurno(new Integer(
                    crs.getInt( crs.getColumnIndex("IndiceTurno"))));
            generalClass.setBetTurno(new Integer(
                    crs.getInt(crs.getColumnIndex("BetTurno"))));

            generalClass.setCodeDealer(
                    crs.getString( crs.getColumnIndex("CodeDealer") ) );
            generalClass.setCodeRilancio(
                    crs.getString( crs.getColumnIndex("CodeRilancio") ) );

            generalClass.setCodeBigBlind(
                    crs.getString( crs.getColumnIndex("CodeBigBlind") ) );

            generalClass.setNumGiocFold(new Integer(
                    crs.getInt( crs.getColumnIndex("NumGiocFold"))));
            generalClass.setNumGiocOut(new Integer(
                    crs.getInt(crs.getColumnIndex("NumGiocOut"))));
            generalClass.setNumGiocAllIn(new Integer(
                    crs.getInt(crs.getColumnIndex("NumGiocAllIn"))));

            generalClass.setFish10Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish10Bet"))));
            generalClass.setFish20Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish20Bet"))));
            generalClass.setFish50Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish50Bet"))));
            generalClass.setFish100Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish100Bet"))));
            generalClass.setFish200Bet(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish200Bet"))));

            generalClass.setNumGioc(new Integer(
                    crs.getInt( crs.getColumnIndex("NumGioc"))));

            String sSplit[];
            ArrayList tempList = new ArrayList();
            String totPotArray = crs.getString( crs.getColumnIndex("TotPotArray") );
            // A single value such as "75" has no separator and yields a one-item list.
            if ( totPotArray != null && !"".equals(totPotArray) ) {
                sSplit = totPotArray.split(";");
                if (sSplit != null) {
                    for (int count = 0; count < sSplit.length; count++) {
                        tempList.add(new Integer(sSplit[count]));
                    }
                }
            }

            generalClass.setTotPotArray(tempList);

            generalClass.setFish10Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish10Imp"))));
            generalClass.setFish20Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish20Imp"))));
            generalClass.setFish50Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish50Imp"))));
            generalClass.setFish100Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish100Imp"))));
            generalClass.setFish200Imp(new Integer(
                    crs.getInt( crs.getColumnIndex("Fish200Imp"))));

            // gestione giocatori
            String codeFirstPlayer = crs.getString( crs.getColumnIndex("CodeFirstPlayer") );

            // trovo l'indice del primo player salvato in plArray
            int indiceFirst = -1;

            int countCrs = -1;
            int count = 0;

            // Rebinding drops the reference to the caller's list; the reloaded players reach the
            // caller only through the returned list.
            plArray = new ArrayList();
            Cursor crsPl = dbRead.query(
                    "TPlayer", null,
                    "IdGame = ?", new String[] {
                            generalClass.getIdGame().toString() }, null, null, null);
            crsPl.moveToFirst();

            do
            {

                countCrs++;

                PlayerClass pcTemp = new PlayerClass();
                pcTemp.setCodePl( crsPl.getString(crsPl.getColumnIndex("CodePl")) );
                pcTemp.setNamePl( crsPl.getString(crsPl.getColumnIndex("NamePl")) );
                pcTemp.setTotBet( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotBet"))) );
                pcTemp.setTotStack( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotStack"))) );
                pcTemp.setTotAllInPers( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotAllInPers"))) );

                pcTemp.setFish10Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish10Num"))) );
                pcTemp.setFish20Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish20Num"))) );
                pcTemp.setFish50Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish50Num"))) );
                pcTemp.setFish100Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish100Num"))) );
                pcTemp.setFish200Num( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish200Num"))) );

                pcTemp.setFish10Bet( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish10Bet"))) );
                pcTemp.setFish20Bet( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish20Bet"))) );
                pcTemp.setFish50Bet( new Integer(
                        crsPl.getInt( crsPl.getColumnIndex("Fish50Bet") )) );
                pcTemp.setFish100Bet( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("Fish100Bet"))) );
                pcTemp.setFish200Bet( new Integer(
                        crsPl.getInt( crsPl.getColumnIndex("Fish200Bet") )) );

                String inGioco =
                        crsPl.getString(crsPl.getColumnIndex("InGioco"));

                if ( "S".equals( inGioco ) ) {
                    pcTemp.setInGioco(true);
                }
                else {
                    pcTemp.setInGioco(false);
                }

                String eliminato =
                        crsPl.getString(crsPl.getColumnIndex("Eliminato"));

                if ( "S".equals( eliminato ) ) {
                    pcTemp.setEliminato(true);
                }
                else {
                    pcTemp.setEliminato(false);
                }


                pcTemp.setTotWin( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotWin"))) );
                pcTemp.setTotFold( new Integer(
                        crsPl.getInt(crsPl.getColumnIndex("TotFold"))) );

                plArray.add( pcTemp );

                // If several rows share the matching code, the last one read sets indiceFirst.
                if ( codeFirstPlayer.equals(pcTemp.getCodePl()) ) {
                    indiceFirst = countCrs;
                }


            }
            while( crsPl.moveToNext() );
            crsPl.close();
            crs.close();

            // riordino l'array dei player
            if ( indiceFirst != 0 ) {
                // Example with indiceFirst = 1 on A, B, C: A is appended to give A, B, C, A, then
                // one removal leaves B, C, A.
                for ( count=0; count < indiceFirst; count++ ) {
                    plArray.add( plArray.get(count) );
                }
                for ( count=0; count < indiceFirst; count++ ) {
                    plArray.remove( 0 );
                }
            }
        }
        catch ( Exception e ) {
            dbHelper.close();
            tempResult.add( e.getMessage() );
            tempResult.add( plArray );
            return tempResult;
        }

        dbHelper.close();

        tempResult.add("OK");
        tempResult.add( plArray );

        return tempResult;

    }

    /**
     * Same write steps as the ChatLobbyActivity overload, reading the fields from a LobbyActivity;
     * plArray must again be non-empty and hold PlayerClass entries.
     */
    public String save(LobbyActivity generalClass, ArrayList plArray )
    {

        try {

            ContentValues cvGame = new ContentValues();

            cvGame.put( "NameGioc", generalClass.getNameGioc() );

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Timestamp adesso = new Timestamp( System.currentTimeMillis() );
            cvGame.put( "DataIns", dateFormat.format(adesso) );

            cvGame.put( "InitTotStack", generalClass.getInitTotStack() );
            cvGame.put( "BigBlind", generalClass.getBigBlind() );
            cvGame.put( "TotPot", generalClass.getTotPot() );
            cvGame.put( "TotPotTurnoPrec", generalClass.getTotPotTurnoPrec() );
            cvGame.put( "IndiceDealer", generalClass.getIndiceDealer() );
            cvGame.put( "IndiceTurno", generalClass.getIndiceTurno() );
            cvGame.put( "BetTurno", generalClass.getBetTurno() );

            cvGame.put( "CodeDealer", generalClass.getCodeDealer() );
            cvGame.put( "CodeRilancio", generalClass.getCodeRilancio() );
            cvGame.put( "CodeBigBlind", generalClass.getCodeBigBlind() );
            // The first list entry must be a PlayerClass; any other type throws
            // ClassCastException, caught below and returned as its message.
            cvGame.put( "CodeFirstPlayer", ((PlayerClass)plArray.get(0)).getCodePl() );

            cvGame.put( "NumGiocFold", generalClass.getNumGiocFold() );
            cvGame.put( "NumGiocOut", generalClass.getNumGiocOut() );
            cvGame.put( "NumGiocAllIn", generalClass.getNumGiocAllIn() );

            cvGame.put( "Fish10Bet", generalClass.getFish10Bet() );
            cvGame.put( "Fish20Bet", generalClass.getFish20Bet() );
            cvGame.put( "Fish50Bet", generalClass.getFish50Bet() );
            cvGame.put( "Fish100Bet", generalClass.getFish100Bet() );
            cvGame.put( "Fish200Bet", generalClass.getFish200Bet() );

            cvGame.put( "NumGioc", generalClass.getNumGioc() );

            // For an empty list the loop never runs, so "" is stored and get later reloads an
            // empty list.
            String totPotArray = "";
            ArrayList tempList = generalClass.getTotPotArray();
            if ( tempList != null ) {
                for (int count = 0; count < tempList.size(); count++)
                {
                    totPotArray += tempList.get(count);
                    if ( count != tempList.size() - 1 )
                        totPotArray += ";";
                }
            }
            cvGame.put( "TotPotArray", totPotArray );

            cvGame.put( "Fish10Imp", generalClass.getFish10Imp() );
            cvGame.put( "Fish20Imp", generalClass.getFish20Imp() );
            cvGame.put( "Fish50Imp", generalClass.getFish50Imp() );
            cvGame.put( "Fish100Imp", generalClass.getFish100Imp() );
            cvGame.put( "Fish200Imp", generalClass.getFish200Imp() );

            boolean insert = true;

            // salvataggio
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // This single null check decides insert versus update for both TGame and every TPlayer
            // row.
            if ( generalClass.getIdGame() == null ) {
                db.insert( "TGame", null, cvGame );
                dbHelper.close();

                SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
                // Only the IdGame column is fetched; the descending sort puts the highest id on
                // the first row, which moveToFirst selects.
                Cursor crs = dbRead.query(
                        "TGame", new String[]{"IdGame"},
                        null, null, null, null, "IdGame DESC");
                crs.moveToFirst();

                generalClass.setIdGame(new Integer(
                        crs.getInt(crs.getColumnIndex("IdGame"))));
                crs.close();

                dbHelper.close();

            }
            else {
                insert = false;
                db.update( "TGame", cvGame, "IdGame = ?",
                        new String[] { generalClass.getIdGame().toString() } );
                dbHelper.close();
            }

            // For three players on a first save this runs three inserts, each fetching and closing
            // the database in turn.
            for ( int count = 0; count < plArray.size(); count++ ) {
                PlayerClass pcTemp = (PlayerClass) plArray.get(count);

                ContentValues cvPlayer = new ContentValues();

                cvPlayer.put( "IdGame", generalClass.getIdGame() );
                cvPlayer.put( "CodePl", pcTemp.getCodePl() );
                cvPlayer.put( "NamePl", pcTemp.getNamePl() );
                cvPlayer.put( "TotBet", pcTemp.getTotBet() );
                cvPlayer.put( "TotStack", pcTemp.getTotStack() );
                cvPlayer.put( "TotAllInPers", pcTemp.getTotAllInPers() );

                cvPlayer.put( "Fish10Num", pcTemp.getFish10Num() );
                cvPlayer.put( "Fish20Num", pcTemp.getFish20Num() );
                cvPlayer.put( "Fish50Num", pcTemp.getFish50Num() );
                cvPlayer.put( "Fish100Num", pcTemp.getFish100Num() );
                cvPlayer.put( "Fish200Num", pcTemp.getFish200Num() );

                cvPlayer.put( "Fish10Bet", pcTemp.getFish10Bet() );
                cvPlayer.put( "Fish20Bet", pcTemp.getFish20Bet() );
                cvPlayer.put( "Fish50Bet", pcTemp.getFish50Bet() );
                cvPlayer.put( "Fish100Bet", pcTemp.getFish100Bet() );
                cvPlayer.put( "Fish200Bet", pcTemp.getFish200Bet() );

                if ( pcTemp.isInGioco() ) {
                    cvPlayer.put( "InGioco", "S" );
                }
                else {
                    cvPlayer.put( "InGioco", "N" );
                }

                if ( pcTemp.isEliminato() ) {
                    cvPlayer.put( "Eliminato", "S" );
                }
                else {
                    cvPlayer.put( "Eliminato", "N" );
                }

                cvPlayer.put( "TotWin", pcTemp.getTotWin() );
                cvPlayer.put( "TotFold", pcTemp.getTotFold() );

                // The database is fetched again per player because the helper was closed after the
                // game row and after each earlier player.
                db = dbHelper.getWritableDatabase();
                if ( insert ) {
                    if ( db.insert( "TPlayer", null, cvPlayer ) == -1 )
                        return "nessun inserimento player";
                    dbHelper.close();
                }
                else {
                    // update returns the number of rows changed; a player whose code has no row
                    // for this game changes none, and the loop moves on to the next player.
                    long result = db.update("TPlayer", cvPlayer, "IdGame = ? AND CodePl = ?",
                            new String[] { generalClass.getIdGame().toString() , pcTemp.getCodePl() } );
                    if ( result == -1 )
                        return "nessun update player";
                    dbHelper.close();
                }

            }

        }
        catch ( Exception e ) {
            return e.getMessage();
        }

        return null;

    }

    /**
     * Removes the game with this id from TGame and all its player rows from TPlayer. Returns null
     * when both deletes ran, or the exception message; a null IdGame throws on toString before
     * anything is deleted.
     */
    public String delete( Integer IdGame )
    {

        String res = null;

        try {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.delete("TGame", "IdGame = ?",
                    new String[] { IdGame.toString() });

            // Player rows are matched by IdGame alone, so every player of the game is removed
            // regardless of CodePl. An id with no rows leaves both tables unchanged and still
            // returns null.
            db.delete("TPlayer", "IdGame = ?",
                    new String[] { IdGame.toString() });

            dbHelper.close();

        }
        catch ( Exception e ) {
            res = e.getMessage();
        }

        return res;

    }

    /**
     * Empties both TGame and TPlayer; a null where clause on delete matches every row. Returns
     * null when both deletes ran, or the exception message.
     */
    public String deleteAll()
    {

        String res = null;

        try {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.delete("TGame", null, null);

            db.delete("TPlayer", null, null);

            dbHelper.close();

        }
        catch ( Exception e ) {
            res = e.getMessage();
        }

        return res;

    }

}

/*
 * Runs one poker table of up to six seats as a state machine: `state` holds the phase and `step`
 * the stage within it, update advances them once per frame, and setState does each phase's entry
 * work. Timing comes from Ticker delays and from the camera scroll settling, so most steps wait
 * for Ticker.isDue or for scrollState 1. A hand flows from newHand through dealing and blinds (1),
 * betting (0) and board cards (5) to the showdown (7) and pot splitting and payout (8, or 16
 * winner by winner). Busted seats (13) and newcomers (12) are handled before the next hand. paint
 * draws from the same static fields, and saveGame and loadGame persist the table.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    /**
     * x and y of opponent seats 1 to 5; seat 0 is placed separately by seatX and seatY.
     */
    private static short[][] seatPositions = {{34, 58}, {81, 47}, {127, 46}, {172, 47}, {220, 58}};
    /**
     * Order in which opponent seats get players and are drawn: the middle seat 3 first, then
     * outward. With fewer than six players, the seats at the end of this list are the ones left
     * empty.
     */
    private static byte[] seatOrder = {3, 2, 4, 1, 5};
    /**
     * Captions from showEventMessage wider than this third of the screen fall back to the bare
     * action label without the amount.
     */
    private static int maxCaptionWidth = GameController.screenWidth / 3;
    /**
     * Vertical position of the user's seat, 78 pixels above the bottom of the screen.
     */
    private static int playerSeatY = GameController.screenHeight - 78;
    /**
     * Parses as (screenWidth - 69) >> 1, since subtraction binds tighter than shift, which centers
     * a 69-pixel-wide board; on a 240-pixel screen this is 85.
     */
    private static int boardX = GameController.screenWidth - 69 >> 1;
    private static int potX = 104;
    private static int potLabelX = 105;
    private static int potY = 162;
    private static int potLabelY = 150;
    /**
     * Computed as 4 + 2 = 6 by the static block; once the camera is this close to its target,
     * update stops speeding up and starts slowing down.
     */
    private static int scrollSnap;
    /**
     * Bottom edge of the table image, which is drawn from y 92; the dealer's shoe sprite and each
     * dealt card start 12 pixels above it.
     */
    private static int pointerBaseY;
    /**
     * Table coordinate at the middle of the view; scrollOffset is the matching left edge that
     * drawing subtracts from every x.
     */
    private static int scrollX;
    private static int scrollOffset;
    /**
     * Camera step in pixels per update, kept between 2 and 4 while moving and zeroed on arrival.
     */
    private static int scrollSpeed;
    /**
     * 0 while moving, 1 when settled, 2 for the 400 ms pause after arriving, 3 for the 250 ms
     * pause before moving. Game steps that show something at a seat wait for 1.
     */
    private static int scrollState;
    /**
     * Where the camera is heading, already clamped by scrollTo to keep a 20-pixel margin.
     */
    private static int scrollTarget;
    /**
     * Width in table coordinates, set on setup; half of it is the x where dealt cards start.
     */
    private static int tableWidth;
    /**
     * Seat the camera last moved to through focusSeat; the two scroll keys step it between seats
     * 1, 3 and 5.
     */
    private static int focusedSeat;
    private static long scrollWaitUntil;
    private static boolean scrollAccelerating;
    /**
     * 0 chooses the info line automatically, 1 to 4 pick a fixed one; a press of key code 2048
     * with no menu open advances it and wraps 4 back to 0.
     */
    public static int infoMode;
    private static StringBuffer infoBuffer = new StringBuffer();
    /**
     * User's percentage share of the summed hand values of every seat still in, from
     * evaluateHands; 0 means nothing to show.
     */
    private static int winChance;
    /**
     * Highest chip count the user has reached, updated after each payout.
     */
    private static int bestChips;
    /**
     * Index into winners of the seat that state 16 is paying out.
     */
    private static int payoutIndex;
    /**
     * When set, clampBet also caps bets at the user's budget; isScrollLocked reports it.
     */
    public static boolean budgetLimited;
    /**
     * Top of the user's hand on screen. It starts at screenHeight, below the view, and slides up
     * to screenHeight - 25 once dealing ends; after a fold paint slides it back down.
     */
    private static int playerHandY;
    /**
     * Seat the dealt-card animation is flying to.
     */
    private static int dealTarget;
    /**
     * x of the flying card in table coordinates, shifted by scrollOffset when drawn.
     */
    private static int dealCardX;
    private static int dealCardY;
    private static int dealTargetX;
    private static int dealTargetY;
    /**
     * Completed laps of the dealing animation; a lap ends when a card reaches the dealer's seat,
     * and two laps mean dealing is finished.
     */
    private static int dealRounds;
    /**
     * Sprite frame 0 to 3 for the flying card, higher as it nears the seat.
     */
    private static int dealFrame;
    /**
     * Lowest seat found without chips after a payout, or -1; state 13 handles one busted seat per
     * pass.
     */
    private static int bustedSeat;
    /**
     * Set to 2 by newHand; with 5 board cards this makes cardsPerHand 7.
     */
    public static int holeCards;
    private static int cardsPerHand;
    public static int bigBlind;
    private static int smallBlind;
    /**
     * Blind growth mode: with 0, small blinds of 25 or more grow by half on each raise; otherwise
     * they double. Setup of a new game sets 1.
     */
    private static byte blindMode = 0;
    /**
     * Blind schedule: bit 0x1000 raises every N hands and bit 0x2000 every N minutes, with N in
     * the low 12 bits; with neither bit set, newHand never raises the blinds.
     */
    public static short blindRule;
    public static byte variantId;
    public static int playerCount;
    private static int reservePlayers;
    public static byte roundFlag;
    public static byte optionId;
    /**
     * Current phase: 1 dealing and blinds, 0 betting, 5 board cards, 7 showdown, 8 pot split and
     * payout, 16 payout winner by winner, 11 blind-raise notice, 13 busted seat, 12 newcomer
     * seating, 15 the user's seat shown alone.
     */
    public static int state;
    private static int previousState;
    /**
     * Stage within the current phase; setState resets it to 0, and a few places assign it directly
     * to skip stages.
     */
    private static int step;
    public static Deck board;
    /**
     * Number of real cards placed on the board so far, 0 to 5; the next card goes in this slot.
     */
    private static int boardCount;
    private static Card[] boardCards;
    public static long boardValue;
    public static long boardMaxValue;
    public static int bettingRound;
    /**
     * Chips added in the current betting round; setState(0) zeroes it from the second round on,
     * while pot keeps the whole hand's total.
     */
    public static int potAmount;
    /**
     * Highest amount bet this round; a seat owes currentBet minus its roundBet.
     */
    public static int currentBet;
    public static int betAmount;
    /**
     * Smallest raise step, reset to the big blind at the start of each round and used by betLabel
     * to move the bet.
     */
    public static int minRaise;
    public static int raiseCount;
    /**
     * Chip stack in the middle of the table; its amount is the whole hand's pot.
     */
    public static Hand pot;
    /**
     * Sum of every share paid from the main and side pots; the remainders of uneven splits are not
     * in it and stay in pot.
     */
    private static int payoutTotal;
    /**
     * Seats with positive winnings, in seat order.
     */
    private static byte[] winners;
    /**
     * Winnings for the current payout, indexed by seat.
     */
    private static int[] winnings;
    public static Creature player;
    public static Creature[] players;
    public static int currentSeat;
    public static int dealerSeat;
    /**
     * Seat whose turn closes the betting round: when the next active seat would be this one, the
     * round ends. Set by bets and raises and at the start of each round.
     */
    private static int lastRaiser;
    private static int seatCount;
    /**
     * Seats still holding cards this hand; folds and mucks lower it and a count of 1 ends the
     * hand.
     */
    public static int activeCount;
    /**
     * Seats still in the game; used for heads-up blinds, the newcomer chip average and the end of
     * the game.
     */
    private static int aliveCount;
    /**
     * Seats in the hand with no chips left; betting is skipped once fewer than two seats can still
     * act.
     */
    public static int allInCount;
    private static int lastWinner;
    public static boolean hasBonus;
    private static int previousSeat;
    /**
     * Newcomers waiting for an empty seat, filled in state 13 and drained one per tick in state
     * 12.
     */
    private static Vector joinQueue;
    public static Menu menu;
    /**
     * Index into Creature.plan chosen by the user, or -1 while betting waits for input.
     */
    public static int pendingChoice;
    public static int handsPlayed;
    private static long playTime;
    private static long sessionTime;
    private static long sessionStart;
    /**
     * Milliseconds played since the last time-based blind raise; newHand keeps only the remainder
     * past each interval.
     */
    private static long blindTimer;
    public static Image tableImage;
    public static Backdrop backdrop;
    private static int counter;
    /**
     * [0] width of the scrollable table, two copies of the table image; [1] backdrop width for the
     * parallax; [2] set on setup from another backdrop frame.
     */
    private static short[] scrollBounds;
    public static boolean fastMode;
    /**
     * Hand the showdown compares each later hand against; setState(7) sets it to the first seat to
     * show.
     */
    private static Deck bestHand;
    public static boolean optionFlag;
    private static boolean menuKeyPressed;
    private static int turnCounter;
    private static int turnsSinceDealer;
    public static boolean secondaryFlag;
    public static TextTable stringTable;
    public static short bonusRounds;
    public static boolean playerAlwaysWins;
    public static boolean showAllCards;
    /**
     * Chips each seat starts with; smallBlind begins at roundNice of one eightieth of it.
     */
    private static int startingChips;
    /**
     * Decimal separator and currency position used by formatAmount; only element 0 of each is
     * read.
     */
    private static String[] decimalSeparators;
    private static boolean[] currencyAfter;
    /**
     * Scale for blindValue, indexed by a blind level's tens digit.
     */
    private static int[] powersOfTen;
    // Settings and front-end values that GameController keeps here.
    public static int mode;
    public static boolean demo;
    public static int difficulty;
    public static boolean hintsEnabled;
    public static int tableStyle;
    public static boolean inMatch;
    public static short[] markerFrame;
    /**
     * Best final place of the user, the lowest being best; 0 means none recorded yet.
     */
    public static int[] bestResults = new int[1];

    static {
        byte[][] blindSteps = {{1, 2}, {2, 5}, {5, 10}, {10, 20}, {15, 25}, {25, 50}};
        scrollSnap = 0;
        // Adds 4 then 2, so scrollSnap ends as 6.
        for (int amount = 4; amount > 0; amount -= 2) {
            scrollSnap += amount;
        }
        roundFlag = 0;
        joinQueue = new Vector<>(5);
        pendingChoice = -1;
        scrollBounds = new short[3];
        fastMode = false;
        optionFlag = false;
        decimalSeparators = new String[]{"."};
        (new String[1])[0] = ",";
        currencyAfter = new boolean[]{false};
        powersOfTen = new int[]{100, 1000, 10000, 100000, 1000000};
    }

    /**
     * Limits a user bet to what can be placed: first the budget when budgetLimited, then the
     * user's chips. A smaller amount is raised to the minimum legal raise, the amount to call plus
     * minRaise, unless that exceeds the chips, in which case the result is all the chips. Amounts
     * above the chips skip the minimum check, so each of them becomes exactly the chip count.
     */
    private static int clampBet(int amount) {
        if (budgetLimited) {
            int budget = players[0].getBudget();
            if (amount > budget) {
                amount = budget;
            }
        }
        if (amount > players[0].chips.amount) {
            amount = players[0].chips.amount;
        } else {
            // Example: currentBet 40, roundBet 20 and minRaise 20 give a minimum of 40; a
            // requested 30 becomes 40, or 35 if the user has only 35 chips.
            int minimum = currentBet - players[0].roundBet + minRaise;
            if (amount < minimum) {
                amount = minimum;
                if (minimum > players[0].chips.amount) {
                    amount = players[0].chips.amount;
                }
            }
        }
        return amount;
    }

    /**
     * Jumps the view straight to the leftmost allowed position with no animation: scrollTo(0)
     * clamps the target to halfWidth + 20, which is copied into scrollX with state 1, settled.
     */
    private static void resetScroll(int position) {
        scrollTo(0);
        scrollSpeed = 0;
        scrollX = scrollTarget;
        scrollState = 1;
        scrollOffset = scrollX - Device.halfWidth;
    }

    /**
     * Starts an animated camera move: it records a clamped target and enters state 3, whose pause
     * update turns into movement. Outside fastMode the pause lasts 250 ms; in fastMode the wait
     * time is left as it was.
     */
    private static void scrollTo(int target) {
        // A move started while the camera is already moving keeps its current speed; from rest it
        // starts from zero.
        if (scrollState != 0) {
            scrollSpeed = 0;
        }
        scrollState = 3;
        scrollAccelerating = true;
        if (!fastMode) {
            scrollWaitUntil = System.currentTimeMillis() + 250L;
        }
        // Keeps the view's edges 20 pixels inside the table: with halfWidth 120, a target of 100
        // becomes 140, and with scrollBounds[0] 508 a target of 400 becomes 368.
        if (target - Device.halfWidth < 20) {
            target = Device.halfWidth + 20;
        } else if (target + Device.halfWidth > scrollBounds[0] - 20) {
            target = scrollBounds[0] - Device.halfWidth - 20;
        }
        scrollTarget = target;
    }

    /**
     * Points the camera at a seat's x, held in baseY, which callers set from seatX. Except in
     * state 15, seat 0 leaves the camera and focusedSeat unchanged, and other seats are clamped
     * into 1 to 5.
     */
    private static void focusSeat(int seat) {
        if (state != 15) {
            if (seat == 0) {
                return;
            }
            if (seat < 2) {
                seat = 1;
            } else if (seat > 4) {
                seat = 5;
            }
        }
        focusedSeat = seat;
        Creature creature;
        scrollTo((creature = players[seat]).baseY);
    }

    /**
     * Refreshes each in-hand seat's handValue through Deck.evaluate, plus potentialValue and the
     * board-only values when full is set, then turns the user's handValue into winChance as a
     * percentage of all those values. After the last betting round winChance is forced to 0.
     */
    private static void evaluateHands(boolean full, boolean reserved) {
        boardCards = board.getCards();
        // Shoe count minus the hole cards and the board cards already out, passed to every
        // evaluate call below.
        int remaining = CardShoe.remaining - holeCards - boardCards.length;
        if (full) {
            board.setRevealed(false);
            board.evaluate(new Card[0], cardsPerHand - boardCards.length, remaining, true);
            boardMaxValue = board.value;
            board.evaluate(new Card[0], holeCards, remaining, true);
            boardValue = board.value;
        }
        winChance = 0;
        for (int seat = 0; seat != seatCount; seat++) {
            if (players[seat].inHand) {
                Deck hand;
                (hand = players[seat].hand).setRevealed(false);
                if (full) {
                    hand.evaluate(boardCards, cardsPerHand - holeCards - boardCards.length, remaining, false);
                    players[seat].potentialValue = hand.value;
                }
                hand.evaluate(boardCards, 0, remaining, false);
                players[seat].handValue = hand.value;
                winChance = (int) (winChance + players[seat].handValue);
            }
        }
        // With no seat in the hand, or all values 0, the division is skipped and winChance stays
        // 0.
        if (winChance == 0) {
            return;
        }
        if (bettingRound == 3) {
            winChance = 0;
            return;
        }
        // Example: a user value of 30 out of a total of 120 gives 25; the product is computed in
        // int after casting the user's value down from long.
        winChance = (int) players[0].handValue * 100 / winChance;
    }

    /**
     * Pays out a hand in timed steps after setState(8) has split the pot: step 0 takes payoutTotal
     * out of the pot, step 1 credits each winner, step 2 waits, step 3 settles the hand and picks
     * what comes next, and step 4 leaves for state 2 after the game ends. State 16 enters at step
     * 2 because it has already moved the chips winner by winner.
     */
    private static void updatePayout() {
        if (step == 0 && Ticker.isDue()) {
            pot.amount -= payoutTotal;
            pot.update();
            System.gc();
            step++;
            Ticker.delay(1000);
            return;
        }
        if (step == 1) {
            if (Ticker.isDue()) {
                // winnings is indexed by seat, so each winner's amount is read with its seat
                // number.
                for (int index = 0; index != winners.length; index++) {
                    byte seat = winners[index];
                    players[seat].chips.amount += winnings[seat];
                    players[seat].totalAmount += winnings[seat];
                    players[seat].chips.update();
                }
                Ticker.delay(1000);
                step++;
                return;
            }
        } else {
            if (step == 2 && Ticker.isDue()) {
                step++;
                return;
            }
            if (step == 3 && Ticker.isDue()) {
                // Adds this hand's elapsed time both to the game total and to the blind timer that
                // newHand checks.
                sessionTime += System.currentTimeMillis() - sessionStart;
                playTime += sessionTime;
                blindTimer += sessionTime;
                Game.clearMessages();
                bustedSeat = -1;
                // Every seated player left with zero chips is eliminated here; bustedSeat keeps
                // the lowest such seat, and state 13 finds the others later.
                for (int seat = 0; seat != seatCount; seat++) {
                    if (players[seat].seated && players[seat].chips.amount == 0) {
                        players[seat].eliminate();
                        aliveCount--;
                        if (bustedSeat == -1) {
                            bustedSeat = seat;
                        }
                    }
                }
                if (players[0].chips.amount > bestChips) {
                    bestChips = players[0].chips.amount;
                }
                // the game ends when one player is left, the user is out or the user reached the chip limit
                if (aliveCount == 1 && joinQueue.isEmpty() || !players[0].seated || players[0].chips.amount >= 1000000000) {
                    if (!players[0].seated) {
                        lastWinner = -1;
                        currentSeat = 0;
                        previousSeat = -1;
                    } else if (reservePlayers > 0) {
                        if (bustedSeat != -1) {
                            setState(13);
                        }
                    } else {
                        Game.showResult(3, players[0].chips.label, null);
                    }
                    // The user's place: 1 for a win, else the players still in, reserves
                    // included, plus one. The best place is the lowest.
                    int place = players[0].seated ? 1 : aliveCount + reservePlayers + 1;
                    // Example: a user knocked out with 2 others still alive and 1 reserve places
                    // 4th, which is stored only if no place was recorded yet or 4 beats the stored
                    // one.
                    if (bestResults[0] == 0 || place < bestResults[0]) {
                        bestResults[0] = place;
                    }
                    if (players[0].seated && mode == 1) {
                        players[0].tournamentsWon++;
                    }
                    // Stats are saved and the game closed before the 3-second pause; step 4 then
                    // waits for that pause and for any speech to end.
                    Creature.saveStats(players[0]);
                    Game.close();
                    Ticker.delay(3000);
                    step++;
                    return;
                }
                // Busted seats are handled before newcomers, and both before the next hand.
                if (bustedSeat != -1) {
                    setState(13);
                    return;
                }
                if (!joinQueue.isEmpty()) {
                    setState(12);
                    return;
                }
                // keepDealer false moves the dealer to the next seated player.
                newHand(false, false);
                return;
            }
            if (step == 4 && Ticker.isDue() && !Creature.isSpeaking()) {
                setState(2);
            }
        }
    }

    /**
     * Called once per frame: moves the camera, plays idle animations and random remarks, then,
     * while Game.visible is false, reads keys and advances whichever phase `state` holds.
     * currentState is read once at the top, so a phase changed partway through is handled on the
     * next call, except payout, which is checked against the live state at the end.
     */
    public static void update() {
        int currentState = state;
        // The camera stays still while any seat is speaking.
        if (!Creature.isSpeaking()) {
            if (scrollState == 0) {
                int distance;
                // Within scrollSnap, 6 pixels, of the target, acceleration stops.
                if ((distance = Math.abs(scrollTarget - scrollX)) <= scrollSnap) {
                    scrollAccelerating = false;
                }
                if (scrollAccelerating) {
                    // Speeds up by 2 per update to at most 4 while accelerating; otherwise slows
                    // by 2 per update but not below 2.
                    if (scrollSpeed < 4 && (scrollSpeed += 2) > 4) {
                        scrollSpeed = 4;
                    }
                } else if (scrollSpeed <= 2 || (scrollSpeed -= 2) < 2) {
                    scrollSpeed = 2;
                }
                // Arrival: snap to the target and, outside fastMode, pause 400 ms in state 2
                // before state 1.
                if (distance <= scrollSpeed) {
                    scrollX = scrollTarget;
                    scrollState = 2;
                    if (!fastMode) {
                        scrollWaitUntil = System.currentTimeMillis() + 400L;
                    }
                    scrollSpeed = 0;
                } else if (scrollTarget > scrollX) {
                    scrollX += scrollSpeed;
                } else {
                    scrollX -= scrollSpeed;
                }
                // Turns the center position into the left edge of the view.
                scrollOffset = scrollX - GameController.centerX;
            } else if (scrollState == 2) {
                if (scrollWaitUntil <= System.currentTimeMillis()) {
                    scrollState = 1;
                }
            } else if (scrollState == 3 && scrollWaitUntil <= System.currentTimeMillis()) {
                scrollState = 0;
            }
        }
        Effects.update();
        // Idle animations: each seated opponent other than the one that just acted, not busy and
        // past its nextActionTime, may fidget. The threshold is 99 on the user's turn, 95
        // otherwise and 65 when out of the hand, and each animation needs a roll at or above it.
        for (int seat = 0; seat < seatCount; seat++) {
            players[seat].tick();
            if (seat != 0 && seat != previousSeat && players[seat].seated && !players[seat].isBusy()
                    && System.currentTimeMillis() > players[seat].nextActionTime) {
                int threshold = 99;
                if (currentSeat != 0) {
                    threshold = 95;
                }
                if (!players[seat].inHand) {
                    threshold = 65;
                }
                // Animation 7 can play only when the seat is above 1 and the acting seat is below
                // it or the user is acting; animation 8 only when the seat is below 5 and the
                // acting seat is above it or the user is acting; animation 9 only for seats still
                // in the hand.
                if (currentSeat >= seat && currentSeat != 0 || seat <= 1 || Ticker.random(100) < threshold) {
                    if (currentSeat <= seat && currentSeat != 0 || seat >= 5 || Ticker.random(100) < threshold) {
                        if (players[seat].inHand && Ticker.random(100) >= threshold) {
                            players[seat].playAnim(9);
                        }
                    } else {
                        players[seat].playAnim(8);
                    }
                } else {
                    players[seat].playAnim(7);
                }
            }
        }
        // The acting seat makes a random remark one time in 500 per update, outside the showdown
        // and payout phases.
        if (!Creature.isSpeaking() && state != 7 && state != 8 && Ticker.random(500) == 42) {
            players[currentSeat].setOverlayChars(players[currentSeat].remark(-1), 3000);
        }
        // Keys and phase logic run only while Game.visible is false.
        if (!Game.visible) {
            Device.pressed(196640);
            Device.pressed(16400);
            Device.pressed(32832);
            Device.pressed(1024);
            // With no menu open, key code 2048 cycles infoMode from 0 to 4 and back.
            if ((menuKeyPressed = Device.pressed(2048)) && menu == null) {
                if (++infoMode > 4) {
                    infoMode = 0;
                }
                menuKeyPressed = false;
            }
            // Key codes 128 and 512 step the camera between opponent seats 1, 3 and 5, 128 toward
            // seat 1 and 512 toward seat 5; at either end nothing moves.
            if (Device.pressed(128)) {
                int target = -1;
                if (focusedSeat > 3) {
                    target = 3;
                } else if (focusedSeat > 1) {
                    target = 1;
                }
                if (target != -1) {
                    focusSeat(target);
                }
            } else if (Device.pressed(512)) {
                int target = -1;
                if (focusedSeat < 3) {
                    target = 3;
                } else if (focusedSeat < 5) {
                    target = 5;
                }
                if (target != -1) {
                    focusSeat(target);
                }
            }
            // State 16 pays several winners one at a time: step 0 waits for the camera to settle
            // on the winner and shows the amount, step 1 moves that seat's winnings from the pot
            // to its chips and focuses the next winner.
            if (currentState == 16) {
                if (Ticker.isDue()) {
                    byte seat = winners[payoutIndex];
                    Creature winner = players[seat];
                    if (step == 0) {
                        if (scrollState == 1) {
                            Game.showResult(2, winner.labelChars, formatAmount(winnings[seat]));
                            Ticker.delay(1250);
                            step++;
                        }
                    } else if (step == 1) {
                        pot.amount -= winnings[seat];
                        pot.update();
                        winner.chips.amount += winnings[seat];
                        winner.totalAmount += winnings[seat];
                        winner.chips.update();
                        if (++payoutIndex == winners.length) {
                            // Sets state directly rather than through setState, so step 2 is kept
                            // and updatePayout skips its own transfer steps 0 and 1, which this
                            // loop has already done.
                            state = 8;
                            step = 2;
                        } else {
                            focusSeat(winners[payoutIndex]);
                            step = 0;
                        }
                    }
                }
            } else if (currentState == 15 && Ticker.isDue()) {
                // Step 0 focuses the user's seat, which setState(15) moved to the middle seat's
                // position.
                if (step == 0) {
                    focusSeat(0);
                    step++;
                } else if (Device.pressed(196640)) {}
            }
            // State 13 clears a busted seat: step 0 gives its remark 3 seconds, step 1 clears it
            // and, if reserves remain, queues a newcomer.
            if (currentState == 13 && Ticker.isDue()) {
                if (step == 0) {
                    Ticker.delay(3000);
                    step++;
                } else if (step == 1) {
                    System.gc();
                    // variant -1 marks the seat as handled, so drawSeat and the search below pass
                    // over it.
                    players[bustedSeat].variant = -1;
                    // The reserve count drops on each pass; a newcomer is created only if it was
                    // above 0 before.
                    if (reservePlayers-- > 0) {
                        int character;
                        if ((character = Creature.pickFreeCharacter()) >= 0) {
                            Creature.reserveCharacter(character);
                        }
                        Creature newcomer = new Creature(1, character, 0, 0, false);
                        int total = 0;
                        for (int seat = 0; seat < seatCount; seat++) {
                            if (players[seat].seated) {
                                total += players[seat].chips.amount;
                            }
                        }
                        int average;
                        // A newcomer brings the average stack of the seated players, capped at
                        // 1,000,000 and at least Hand.STARTING_BALANCE; e.g. 30,000 chips over 3
                        // alive seats gives 10,000.
                        if ((average = total / aliveCount) > 1000000) {
                            average = 1000000;
                        }
                        newcomer.chips.amount = average > Hand.STARTING_BALANCE ? average : Hand.STARTING_BALANCE;
                        newcomer.chips.update();
                        joinQueue.addElement(newcomer);
                    }
                    int nextBusted = -1;
                    // Another eliminated seat whose variant is still set gets its own pass through
                    // state 13.
                    for (int seat = 1; seat < seatCount; seat++) {
                        if (!players[seat].seated && players[seat].variant >= 0) {
                            nextBusted = seat;
                            break;
                        }
                    }
                    if (nextBusted >= 0) {
                        bustedSeat = nextBusted;
                        setState(13);
                    } else if (!joinQueue.isEmpty()) {
                        setState(12);
                    } else {
                        newHand(false, false);
                    }
                }
            }
            // State 12 seats one queued newcomer per due tick in the lowest empty opponent seat
            // and announces it; step stays 0, so once the queue is empty the next tick starts a
            // new hand.
            if (currentState == 12 && Ticker.isDue()) {
                if (step == 0) {
                    if (!joinQueue.isEmpty()) {
                        Creature newcomer = (Creature) joinQueue.firstElement();
                        joinQueue.removeElementAt(0);
                        int seat = 1;
                        int freeSeat;
                        while (true) {
                            if (seat >= seatCount) {
                                freeSeat = -1;
                                break;
                            }
                            if (!players[seat].seated) {
                                freeSeat = seat;
                                break;
                            }
                            seat++;
                        }
                        int target = freeSeat;
                        // With no empty seat the newcomer is taken off the queue without being
                        // seated.
                        if (freeSeat >= 0) {
                            if (newcomer.sprite == null) {
                                newcomer.chooseVariant();
                            }
                            // baseY holds the seat's x and anchorY its y, as in the other places
                            // seats are placed.
                            newcomer.baseY = seatX(target);
                            newcomer.anchorY = seatY(target);
                            newcomer.sprite.y = newcomer.anchorY;
                            aliveCount++;
                            players[target] = newcomer;
                            scrollTo(newcomer.baseY);
                            String joinedText = GameController.strings.getString(67);
                            String name = newcomer.label;
                            Game.show(joinedText.toCharArray(), name.toCharArray(), 2400L);
                            Ticker.delay(1500);
                        }
                    } else {
                        newHand(false, false);
                    }
                }
                if (step == 1 && !Game.active) {
                    setState(13);
                }
            }
            // State 1 deals and posts the blinds. The flying-card animation runs alongside the
            // timed steps; breaking out of this block on the frame the user's hand lands skips
            // that frame's steps.
            dealing: {
                if (currentState == 1) {
                    if (dealRounds < 2 && step > 0) {
                        if (moveDealtCard()) {
                            do {
                                // A lap ends when a card lands on the dealer's seat; after the
                                // second lap dealing is over and the user's hand starts sliding up
                                // from below the screen. startDeal sets up no flight for seat 0,
                                // so the loop moves past the user at once.
                                if (dealTarget == dealerSeat && ++dealRounds == 2) {
                                    Ticker.delay(800);
                                    playerHandY = GameController.screenHeight;
                                    break;
                                }
                                startDeal(nextSeated(dealTarget));
                            } while (dealTarget == 0);
                        }
                    } else if (dealRounds == 2) {
                        // The hand rises 4 pixels per update until it rests 25 pixels above the
                        // bottom.
                        int restY = GameController.screenHeight - 25;
                        if (playerHandY > restY && (playerHandY -= 4) <= restY) {
                            playerHandY = restY;
                            break dealing;
                        }
                    }
                    if (Ticker.isDue()) {
                        if (step == 0) {
                            // Step 0: once the camera has settled, the seat chosen by setState(1)
                            // posts the small blind. The pot grows by what spend returns, and a
                            // seat left without chips counts as all-in.
                            if (scrollState == 1) {
                                int paid = players[currentSeat].spend(smallBlind);
                                if (players[currentSeat].chips.amount < 1) {
                                    allInCount++;
                                }
                                potAmount += paid;
                                pot.setAmount(pot.amount + paid);
                                if (currentSeat == 0) {
                                    showMessage(GameController.strings.getString(139));
                                } else {
                                    players[currentSeat].setOverlayChars(GameController.strings.get(66), -1L, 0);
                                }
                                // The dealing animation starts from the small blind's seat.
                                startDeal(currentSeat);
                                Ticker.delay(800);
                                step++;
                            }
                        } else if (step == 1) {
                            focusSeat(nextSeated(currentSeat));
                            step++;
                        } else if (step == 2) {
                            if (scrollState == 1) {
                                // Step 2: the next seated player posts the big blind, which sets
                                // the amount to match and the minimum raise.
                                currentSeat = nextSeated(currentSeat);
                                int paid = players[currentSeat].spend(bigBlind);
                                if (players[currentSeat].chips.amount < 1) {
                                    allInCount++;
                                }
                                potAmount += paid;
                                pot.setAmount(pot.amount + paid);
                                if (currentSeat == 0) {
                                    showMessage(GameController.strings.getString(138));
                                } else {
                                    players[currentSeat].setOverlayChars(GameController.strings.get(65), -1L, 0);
                                }
                                currentBet = bigBlind;
                                minRaise = bigBlind;
                                Ticker.delay(2500);
                                step++;
                            }
                        } else if (step == 3) {
                            // Step 3: action opens on the first seat after the big blind that is
                            // in the hand with chips; as lastRaiser it closes the round when
                            // action comes back around to it.
                            focusSeat(currentSeat = nextActive(currentSeat, currentSeat));
                            lastRaiser = currentSeat;
                            step++;
                        } else if (step == 4 && playerHandY == GameController.screenHeight - 25) {
                            step++;
                        } else if (step == 5) {
                            // Step 5 opens betting and computes hand values without the full pass,
                            // so winChance is ready for the info line.
                            setState(0);
                            evaluateHands(false, false);
                        }
                    }
                }
            }
            // State 11 only shows the new blinds; after its delay the hand resumes past newHand's
            // setup, and nothing else in update runs meanwhile.
            if (currentState == 11) {
                if (Ticker.isDue()) {
                    newHand(false, true);
                }
                return;
            }
            // State 0, betting: one seat acts per due tick. Outside fastMode it waits for the
            // camera to settle, and for the Ticker unless it is the user's turn.
            betting: {
                if (currentState == 0) {
                    if (!fastMode && (!Ticker.isDue() && currentSeat != 0 || scrollState != 1)) {
                        return;
                    }
                    if (menu == null) {
                        if (step == 0) {
                            // While the previous actor's animation plays, nobody acts; the waiting
                            // seat may play animation 9, every time before the flop and rarely
                            // after it.
                            if (previousSeat > 0 && players[previousSeat].isBusy()) {
                                if (currentSeat > 0 && !players[currentSeat].isBusy()
                                        && System.currentTimeMillis() > players[currentSeat].nextActionTime
                                        && players[currentSeat].inHand
                                        && (bettingRound == 0 || Ticker.random(100) > 90)) {
                                    players[currentSeat].playAnim(9);
                                }
                            } else {
                                if (currentSeat == 0) {
                                    // hasBonus forces the user's outcome to Creature.plan[2]
                                    // without showing a menu.
                                    if (hasBonus) {
                                        hasBonus = false;
                                        players[0].outcome = Creature.plan[2];
                                    } else {
                                        // No choice yet: leave betting until the user picks from
                                        // the action menu.
                                        if (pendingChoice < 0) {
                                            System.gc();
                                            break betting;
                                        }
                                        // pendingChoice indexes Creature.plan. Choices 0 and 4
                                        // need an amount, so they open the amount menu instead of
                                        // acting at once.
                                        byte choice = Creature.plan[pendingChoice];
                                        pendingChoice = -1;
                                        if (choice == 0 || choice == 4) {
                                            // The amount menu starts from betLabel(0), which
                                            // clamps the current betAmount without any key press.
                                            menu = Game.showMenu(betLabel(0), 3);
                                            char[][] hints;
                                            (hints = new char[3][])[0] = GameController.strings.get(75);
                                            hints[1] = GameController.strings.get(76);
                                            hints[2] = GameController.strings.get(78);
                                            Game.show(hints, null, -1L);
                                            break betting;
                                        }
                                        players[0].outcome = (byte) choice;
                                    }
                                }
                                System.currentTimeMillis();
                                players[currentSeat].takeTurn(currentSeat);
                                // If only one seat is left holding cards after the turn, the hand
                                // goes straight to payout.
                                if (activeCount == 1) {
                                    setState(8);
                                } else {
                                    previousSeat = currentSeat;
                                    // The next actor is searched only up to lastRaiser, so landing
                                    // on it closes the round.
                                    focusSeat(currentSeat = nextActive(currentSeat, lastRaiser));
                                    // Clearing nextActionTime lets every idle seat fidget again
                                    // right away.
                                    for (int seat = 0; seat < seatCount; seat++) {
                                        players[seat].nextActionTime = 0L;
                                    }
                                    turnsSinceDealer++;
                                    if (currentSeat == dealerSeat) {
                                        turnsSinceDealer = 0;
                                    }
                                    // Round closed: with one seat left the hand is paid, after the
                                    // last round the showdown follows in 1.5 s through step 1, and
                                    // otherwise the next board cards come in state 5.
                                    if (currentSeat == lastRaiser) {
                                        if (activeCount == 1) {
                                            setState(8);
                                        } else if (bettingRound == 3) {
                                            Ticker.delay(1500);
                                            step++;
                                        } else {
                                            if (bonusRounds > 0) {
                                                bonusRounds--;
                                            }
                                            setState(5);
                                        }
                                    } else {
                                        // The new actor works out its plan now; for the user, step
                                        // 2 opens the action menu once the delay runs out.
                                        players[currentSeat].computePlan();
                                        if (currentSeat == 0) {
                                            step = 2;
                                            Ticker.delay(2500);
                                        }
                                        Ticker.delay(1400);
                                        focusSeat(currentSeat);
                                    }
                                }
                            }
                        } else if (step == 1 && Ticker.isDue()) {
                            setState(7);
                        } else if (step == 2 && Ticker.isDue()) {
                            showActionMenu();
                            step = 0;
                            turnCounter++;
                        } else if (step == 3) {
                            step = 0;
                        }
                    }
                }
            }
            // State 7, showdown: seats in the hand show in turn from the first one after the
            // dealer, ending with the dealer.
            if (currentState == 7) {
                StringBuffer buffer = new StringBuffer();
                Creature creature = players[currentSeat];
                if (step == 0) {
                    Ticker.delay(1000);
                    step++;
                }
                if (step == 1 && Ticker.isDue()) {
                    Ticker.delay(3000);
                    int shows = 0;
                    bestHand.setRevealed(false);
                    creature.hand.setRevealed(false);
                    // A seat shows if it is the user or if the best hand so far does not beat it;
                    // otherwise only isLow, or isMid with a level equal to the best's and above 1,
                    // makes it show, and any other seat mucks.
                    if (currentSeat == 0 || bestHand.compare(creature.hand) != 1 || creature.isLow
                            || creature.isMid && creature.hand.level == bestHand.level && bestHand.level > 1) {
                        shows = 1;
                    }
                    board.clearMarks();
                    creature.hand.clearMarks();
                    if (shows != 0) {
                        creature.hand.markBest();
                        creature.hand.refresh();
                    } else {
                        // Mucking goes through showEventMessage action 5, which takes the seat out
                        // of the hand, so it cannot win in state 8.
                        showEventMessage(5, 666);
                    }
                    if (shows != 0) {
                        TextTable.append(buffer, categoryName(creature.hand.category));
                        TextTable.append(buffer, TextTable.separator);
                        TextTable.join(buffer, creature.hand.name);
                        showMessage(creature.labelChars, TextTable.fromBuffer(buffer));
                    } else {
                        showMessage(new StringBuffer().append(creature.label).append(" - ")
                                .append(GameController.strings.getString(58)).toString());
                    }
                    step++;
                }
                // Step 2 moves to the next seat in the hand, stopping at the dealer; once the
                // dealer has shown, or is reached while folded, step 3 goes to payout.
                if (step == 2 && Ticker.isDue()) {
                    if (currentSeat == dealerSeat) {
                        step = 3;
                        Ticker.delay(500);
                    } else {
                        step = 0;
                        if ((currentSeat = nextInHand(currentSeat, dealerSeat)) == dealerSeat && !players[currentSeat].inHand) {
                            step = 3;
                            Ticker.delay(500);
                        } else {
                            focusSeat(currentSeat);
                        }
                    }
                }
                if (step == 3 && Ticker.isDue()) {
                    setState(8);
                }
                if (step == 4 && Ticker.isDue()) {
                    players[0].hand.setRevealed(false);
                    players[0].hand.setLevel(2);
                    step++;
                } else if (step == 5 && Ticker.isDue()) {
                    players[0].hand.setRevealed(true);
                    if (players[0].hand.level < 10) {
                        players[0].hand.setLevel(3);
                    }
                    step = 3;
                }
            }
            // State 5 deals board cards once the camera is out of its moving state. setState(5)
            // has already counted the new round, so round 1 is the flop, three cards 350 ms apart;
            // later rounds add one card.
            if (currentState == 5 && Ticker.isDue() && (scrollState != 0 || fastMode)) {
                if (step == 0 && Ticker.isDue()) {
                    if (bettingRound == 1) {
                        Ticker.delay(250);
                        step++;
                    } else {
                        Card card;
                        (card = CardShoe.draw()).shown = true;
                        card.faceUp = true;
                        board.set(boardCount, card);
                        boardCount++;
                        Ticker.delay(1200);
                        step = 2;
                    }
                }
                if (step == 1 && Ticker.isDue()) {
                    Card card;
                    (card = CardShoe.draw()).shown = true;
                    card.faceUp = true;
                    board.set(boardCount, card);
                    if (++boardCount == 3) {
                        Ticker.delay(1200);
                        step++;
                    } else {
                        Ticker.delay(350);
                    }
                }
                // Step 2 reruns the full evaluation with the new board cards.
                if (step == 2) {
                    if (!fastMode) {
                        GameController.repaint();
                    }
                    evaluateHands(true, false);
                    step++;
                }
                if (step == 3 && Ticker.isDue()) {
                    // With fewer than two seats able to bet, betting is skipped: more board cards
                    // follow, or the showdown once the last round is done.
                    if (activeCount - allInCount < 2) {
                        if (bettingRound == 3) {
                            setState(7);
                        } else {
                            setState(5);
                        }
                    } else {
                        setState(0);
                    }
                }
            }
            // Checked against the live state, so a payout entered during this call starts at once.
            if (state == 8) {
                updatePayout();
            }
        }
    }

    /**
     * Adjusts the user's pending bet from key codes and returns it as text for the amount menu.
     * The outer mask is the union of the four inner ones, so only those keys change the amount:
     * plus or minus minRaise, plus four times minRaise, or all chips. The result is clamped, and
     * marker strings 0 and 1 go on each side where another step would still change it.
     */
    public static char[] betLabel(int keys) {
        if ((keys & 0xcc50) != 0) {
            if ((keys & 0x8040) != 0) {
                betAmount += minRaise;
            } else if ((keys & 0x4010) != 0) {
                betAmount -= minRaise;
            } else if ((keys & 0x800) != 0) {
                betAmount += minRaise << 2;
            } else if ((keys & 0x400) != 0) {
                betAmount = players[0].chips.amount;
            }
            Device.clearKeys();
        }
        betAmount = clampBet(betAmount);
        int canLower = 0;
        int canRaise = 0;
        // Probes one step down and one up through clampBet: at the minimum legal bet a step down
        // clamps back to the same amount, so no lower marker; at all chips a step up does the
        // same.
        if (clampBet(betAmount - minRaise) < betAmount) {
            canLower = 1;
        }
        if (clampBet(betAmount + minRaise) > betAmount) {
            canRaise = 1;
        }
        StringBuffer buffer = new StringBuffer(formatMoney(betAmount));
        if (canLower != 0) {
            buffer.insert(0, GameController.strings.get(0));
        }
        if (canRaise != 0) {
            buffer.append(GameController.strings.get(1));
        }
        return TextTable.fromBuffer(buffer);
    }

    /**
     * Text for a blind level, e.g. level 23 gives $30,000.
     */
    public static char[] blindLabel(int level) {
        return TextTable.fromBuffer(new StringBuffer(formatMoney(blindValue(level))));
    }

    /**
     * Maps a level to a round amount: the units digit times powersOfTen of the tens digit, with
     * levels capped at 49. Levels 10, 20, 30 and 40 move up one so no value past the first ten is
     * 0. Examples: 0 gives 0, 5 gives 500, 10 gives 1,000, 23 gives 30,000 and 49 gives 9,000,000.
     */
    public static int blindValue(int level) {
        if (level > 49) {
            level = 49;
        }
        if (level >= 10 && level % 10 == 0) {
            level++;
        }
        int magnitude = level / 10;
        int value;
        return value = (level - magnitude * 10) * powersOfTen[magnitude];
    }

    // rounds a value to a "nice" step that depends on its leading digits
    private static int roundNice(int value) {
        int quarters;
        if ((quarters = value / 25) * 25 == value) {
            return value;
        }
        int scale = 1;
        int leading = value;
        // Shifts value down to its leading digits, at most 100, with scale the power of ten
        // removed.
        while (leading > 100) {
            leading /= 10;
            scale *= 10;
        }
        // Step by leading digits: 2 below 10, 5 for 10 to 25, 10 for 26 to 39, 25 for 40 to 75, 50
        // above 75.
        int increment = 2;
        if (leading > 75) {
            increment = 50;
        } else if (leading >= 40) {
            increment = 25;
        } else if (leading > 25) {
            increment = 10;
        } else if (leading >= 10) {
            increment = 5;
        }
        int unit = increment * scale;
        int rounded;
        // Rounds half up to a multiple of the unit: 37 becomes 40, 45 becomes 50, and 1234
        // (leading 12, scale 100, unit 500) becomes 1000.
        return rounded = (value + (unit >> 1)) / unit * unit;
    }

    /**
     * Shows a seat's action as a caption and applies its table effects for currentSeat. Actions 0
     * and 4 add amount to currentBet and the pot and make the seat lastRaiser, 4 also counting a
     * raise; 3 adds to the pot only; 1 shows a label only; 2 and 5 take the seat out of the hand
     * and hide its cards. Any action except 5 that leaves the seat without chips also counts it as
     * all-in.
     */
    public static void showEventMessage(int action, int amount) {
        StringBuffer buffer = new StringBuffer();
        if (action == 0) {
            TextTable.join(buffer, GameController.strings.get(53));
            TextTable.append(buffer, TextTable.amountSeparator);
            TextTable.append(buffer, formatAmount(amount));
            char[] text = TextTable.fromBuffer(buffer);
            // If the label plus the amount is too wide, only the label is shown.
            if (GameController.font.charsWidth(text, 0, text.length) > maxCaptionWidth) {
                text = GameController.strings.get(53);
            }
            players[currentSeat].setOverlayChars(text, -1L, 0);
            if (!Creature.isSpeaking() && Ticker.random(100) > 75) {
                players[currentSeat].setOverlayChars(players[currentSeat].remark(0), 3000);
            }
            lastRaiser = currentSeat;
            currentBet += amount;
            potAmount += amount;
            pot.setAmount(pot.amount + amount);
        } else if (action == 1) {
            players[currentSeat].setOverlayChars(GameController.strings.get(63), 3000L, 0);
            if (!Creature.isSpeaking() && Ticker.random(100) > 85) {
                players[currentSeat].setOverlayChars(players[currentSeat].remark(2), 3000);
            }
        } else if (action == 5) {
            // Lowers activeCount, which the betting loop and findWinners use to know how many
            // hands are left.
            activeCount--;
            players[currentSeat].setOverlayChars(GameController.strings.get(58), -1L, 0);
            for (int index = 0; index < players[currentSeat].hand.cards.size(); index++) {
                players[currentSeat].hand.getCard(index).shown = false;
            }
            players[currentSeat].inHand = false;
        } else if (action == 2) {
            activeCount--;
            if (currentSeat != 0) {
                players[currentSeat].setOverlayChars(GameController.strings.get(61), -1L, 1);
                if (!Creature.isSpeaking() && Ticker.random(100) > 80) {
                    players[currentSeat].setOverlayChars(players[currentSeat].remark(3), 3000);
                }
            } else {
                Game.show(0, -1);
            }
            for (int index = 0; index < players[currentSeat].hand.cards.size(); index++) {
                players[currentSeat].hand.getCard(index).shown = false;
            }
            players[currentSeat].inHand = false;
        } else if (action == 3) {
            TextTable.join(buffer, GameController.strings.get(55));
            TextTable.append(buffer, TextTable.amountSeparator);
            TextTable.append(buffer, formatAmount(amount));
            char[] text = TextTable.fromBuffer(buffer);
            if (GameController.font.charsWidth(text, 0, text.length) > maxCaptionWidth) {
                text = GameController.strings.get(55);
            }
            players[currentSeat].setOverlayChars(text, -1L, 0);
            potAmount += amount;
            pot.setAmount(pot.amount + amount);
        } else if (action == 4) {
            TextTable.join(buffer, GameController.strings.get(54));
            TextTable.append(buffer, TextTable.amountSeparator);
            TextTable.append(buffer, formatAmount(amount));
            char[] text = TextTable.fromBuffer(buffer);
            if (GameController.font.charsWidth(text, 0, text.length) > maxCaptionWidth) {
                text = GameController.strings.get(54);
            }
            players[currentSeat].setOverlayChars(text, -1L, 0);
            if (!Creature.isSpeaking() && Ticker.random(100) > 60) {
                players[currentSeat].setOverlayChars(players[currentSeat].remark(0), 3000);
            }
            lastRaiser = currentSeat;
            currentBet += amount;
            potAmount += amount;
            pot.setAmount(pot.amount + amount);
            raiseCount++;
        }
        // Zero chips after acting marks the seat all-in, then sets the all-in caption.
        if (action != 5 && players[currentSeat].chips.amount == 0) {
            allInCount++;
            players[currentSeat].setOverlayChars(GameController.strings.get(56), -1L, 0);
            if (!Creature.isSpeaking() && Ticker.random(100) > 50) {
                players[currentSeat].setOverlayChars(players[currentSeat].remark(1), 3000);
            }
        }
    }

    /**
     * x of a seat: the user sits at a quarter of the screen width, opponents use seatPositions;
     * callers store it in Creature.baseY.
     */
    public static int seatX(int seat) {
        if (seat == 0) {
            return GameController.screenWidth >> 2;
        }
        return seatPositions[seat - 1][0];
    }

    /**
     * y of a seat; the user's comes from playerSeatY.
     */
    public static int seatY(int seat) {
        if (seat == 0) {
            return playerSeatY;
        }
        return seatPositions[seat - 1][1];
    }

    /**
     * Next seat index after seat, wrapping from seatCount - 1 to 0, that is seated; it needs at
     * least one seated player to finish.
     */
    private static int nextSeated(int seat) {
        do {
            seat++;
            if (seat == seatCount) {
                seat = 0;
            }
        } while (!players[seat].seated);
        return seat;
    }

    /**
     * Like nextSeated but for seats in the hand, and it stops at stopSeat even when that seat has
     * folded; a stopSeat of -1 matches no seat, so the walk goes on until it finds a seat in the
     * hand.
     */
    public static int nextInHand(int seat, int stopSeat) {
        do {
            seat++;
            if (seat == seatCount) {
                seat = 0;
            }
        } while (seat != stopSeat && !players[seat].inHand);
        return seat;
    }

    /**
     * Next seat in the hand that still has chips, so all-in seats are passed over; it stops early
     * at stopSeat.
     */
    private static int nextActive(int seat, int stopSeat) {
        do {
            seat++;
            if (seat == seatCount) {
                seat = 0;
            }
        } while (seat != stopSeat && (!players[seat].inHand || players[seat].chips.amount <= 0));
        return seat;
    }

    /**
     * The middle option is preselected. Option 2 is null when Creature.plan[2] is neither 0 nor
     * 4.
     */
    private static void showActionMenu() {
        char[][] options;
        (options = new char[3][])[0] = GameController.strings.get(62);
        // The middle option shows string 63, the label of action 1, when plan[1] is 1; otherwise
        // it names the amount to call, or string 57 alone when calling takes all of the user's
        // chips.
        if (Creature.plan[1] == 1) {
            options[1] = GameController.strings.get(63);
        } else {
            int toCall;
            if ((toCall = currentBet - players[currentSeat].roundBet) >= players[0].chips.amount) {
                options[1] = GameController.strings.get(57);
            } else {
                options[1] = TextTable.join(GameController.strings.get(55),
                        TextTable.join(TextTable.separator, moneyChars(toCall)));
            }
        }
        // The trailing dots mark the two options that open the amount menu in update.
        if (Creature.plan[2] == 0) {
            options[2] = TextTable.join(GameController.strings.get(53), "...".toCharArray());
        } else if (Creature.plan[2] == 4) {
            options[2] = TextTable.join(GameController.strings.get(54), "...".toCharArray());
        } else {
            options[2] = null;
        }
        Menu actionMenu;
        (actionMenu = Game.showMenu(options, 2)).select(1);
    }

    /**
     * Category 0 maps to string 50, counting down to string 41 for category 9; categories from 10
     * up have no name.
     */
    public static char[] categoryName(int category) {
        if (category < 10) {
            return GameController.strings.get(50 - category);
        }
        return null;
    }

    /**
     * Dollar amount with a comma every three digits from the right; below 9999 no commas are
     * added, and 9999 itself is written $9,999. For 1234567 commas go in at positions 4 then 1,
     * giving $1,234,567.
     */
    private static String formatMoney(int value) {
        if (value < 9999) {
            return new StringBuffer().append("$").append(value).toString();
        }
        StringBuffer buffer;
        int last;
        for (int position = (last = (buffer = new StringBuffer(new StringBuffer().append("").append(value).toString())).length()
                - 1) - 2; position > 0; position -= 3) {
            buffer.insert(position, ",");
        }
        return new StringBuffer().append("$").append(buffer.toString()).toString();
    }

    /**
     * Full digits below a million, the compact form from formatAmount from a million up.
     */
    private static char[] moneyChars(int value) {
        if (value >= 1000000) {
            return formatAmount(value);
        }
        return formatMoney(value).toCharArray();
    }

    /**
     * Integer division rounding halves up for non-negative values: 12345 / 100 gives 123, 12350 /
     * 100 gives 124.
     */
    private static int divideRounded(long value, long divisor) {
        return (int) ((value + (divisor >> 1)) / divisor);
    }

    /**
     * Compact money text: plain digits below 10,000, then one decimal with K, two decimals with M
     * and two with B, each rounded to the last digit shown. The currency sign goes before or after
     * by currencyAfter[0].
     */
    public static char[] formatAmount(long amount) {
        String separator = decimalSeparators[0];
        StringBuffer buffer = new StringBuffer();
        if (!currencyAfter[0]) {
            buffer.insert(0, "$");
        }
        if (amount < 10000L) {
            TextTable.join(buffer, amount);
        } else if (amount < 1000000L) {
            // E.g. 12,345 gives 123 tenths, written 12.3K.
            int tenths = divideRounded(amount, 100L);
            TextTable.join(buffer, tenths / 10);
            TextTable.join(buffer, separator);
            TextTable.join(buffer, tenths % 10);
            TextTable.join(buffer, "K");
        } else if (amount < 1000000000L) {
            int hundredths = divideRounded(amount, 10000L);
            TextTable.join(buffer, hundredths / 100);
            TextTable.join(buffer, separator);
            int fraction;
            // The fraction is padded to two digits: 1,050,000 gives 105 hundredths, written 1.05M,
            // and 2,345,678 gives 2.35M.
            if ((fraction = hundredths % 100) < 10) {
                TextTable.join(buffer, "0");
            }
            TextTable.join(buffer, fraction);
            TextTable.join(buffer, "M");
        } else {
            if (amount >= 1000000000000L) {
                amount = 999999000000L;
            }
            int hundredths = divideRounded(amount, 10000000L);
            TextTable.join(buffer, hundredths / 100);
            TextTable.join(buffer, separator);
            int fraction;
            if ((fraction = hundredths % 100) < 10) {
                TextTable.join(buffer, "0");
            }
            TextTable.join(buffer, fraction);
            TextTable.join(buffer, "B");
        }
        if (currencyAfter[0]) {
            buffer.append("$");
        }
        return TextTable.fromBuffer(buffer);
    }

    /**
     * Sets up a table for a new game, or for one that Game.restoreGame reports as restored: six
     * seats, a fresh five-slot board and scroll limits from the loaded images. On a fresh start it
     * seats up to six players, keeps the rest as reserves, gives every seat startingChips and sets
     * the first blinds; on a restore it leaves players, the pot and the blinds as they are.
     */
    public static void initializePlayerCardsDeal(boolean restart, byte[] characters) {
        int restored = 0;
        resetScroll(0);
        tableWidth = 254;
        seatCount = 6;
        counter = 0;
        Creature.trimNames(0);
        Creature.reserveName(GameController.playerNameText);
        Game.visible = false;
        if (Game.restoreGame()) {
            restored = 1;
        }
        board = new Deck(5);
        startingChips = Hand.STARTING_BALANCE;
        if (restored == 0) {
            aliveCount = 0;
            bestChips = 0;
            // Example: 8 players give 6 seated and 2 reserves that join later as seats bust; 4
            // players give 4 seated and no reserves.
            int seatedCount = playerCount > 6 ? 6 : playerCount;
            reservePlayers = playerCount - seatedCount;
            players = new Creature[seatCount];
            Creature.resetCharacters();
            Creature.clearBusy();
            System.gc();
            Thread.yield();
            // Character per seat; only seats 1 to 5 are used.
            int[] assigned = new int[seatCount];
            for (int seat = 1; seat < seatCount; seat++) {
                assigned[seat] = -1;
            }
            for (int index = 1; index < seatedCount; index++) {
                byte seat = seatOrder[index - 1];
                byte chosen = -1;
                // The first four opponents may come preset from characters[5] to characters[8]; a
                // negative entry, and the fifth opponent, get a character from pickFreeCharacter
                // instead.
                if (index <= 4) {
                    chosen = characters[index + 5 - 1];
                }
                if (chosen < 0) {
                    int character;
                    if ((character = Creature.pickFreeCharacter()) >= 0) {
                        Creature.reserveCharacter(character);
                    }
                    assigned[seat] = character;
                } else {
                    assigned[seat] = chosen;
                    Creature.reserveCharacter(chosen);
                }
            }
            // Every seat, including unused ones, gets a Creature with starting chips; the user's
            // object is reused once it exists.
            for (int index = 0; index < seatCount; index++) {
                int seat = index;
                Creature creature;
                if (index > 0) {
                    int character = assigned[seat];
                    creature = new Creature(1, character, seatX(seat), seatY(seat), false);
                } else if (player != null) {
                    creature = player;
                } else {
                    creature = player = new Creature(0, -1, seatX(0), seatY(0), false);
                }
                creature.soloWins = 0;
                creature.chips.amount = startingChips;
                creature.chips.update();
                players[index] = creature;
                aliveCount++;
            }
            // Leftover seats in seatOrder are then emptied: with 4 players, seats 3, 2 and 4 keep
            // opponents, seats 1 and 5 are eliminated, and aliveCount ends at 4.
            if (seatedCount < 6) {
                for (int index = 1; index < seatCount; index++) {
                    if (index >= seatedCount) {
                        byte seat = seatOrder[index - 1];
                        Creature creature;
                        (creature = players[seat]).chips.amount = 0;
                        creature.chips.update();
                        creature.eliminate();
                        creature.variant = -1;
                        aliveCount--;
                    }
                }
            }
        }
        // The table image is drawn twice side by side, so the scrollable width is twice its width.
        scrollBounds[0] = (short) (tableImage.getWidth() << 1);
        scrollBounds[1] = (short) backdrop.frameWidth(0);
        scrollBounds[2] = (short) (backdrop.frameWidth(2) - 30);
        pointerBaseY = 92 + tableImage.getHeight();
        // Re-read from players, which a restore may have replaced.
        seatCount = players.length;
        joinQueue.removeAllElements();
        if (restored == 0) {
            playTime = 0L;
            blindTimer = 0L;
            dealerSeat = 0;
            pot = new Hand(0);
            blindMode = 1;
            // The small blind is one eightieth of the starting stack rounded by roundNice, the big
            // blind twice that.
            bigBlind = (smallBlind = roundNice(startingChips / 80)) << 1;
        }
        Hand.setBlind(bigBlind);
        GameController.splashActive = false;
        hasBonus = false;
    }

    public static boolean isScrollLocked() {
        return budgetLimited;
    }

    /**
     * Starts the dealt-card animation toward a seat from the shoe at the table's middle; for seat
     * 0 only dealTarget changes and no flight is set up.
     */
    private static void startDeal(int seat) {
        dealTarget = seat;
        if (seat == 0) {
            return;
        }
        dealCardY = pointerBaseY - 12;
        dealCardX = tableWidth >> 1;
        dealTargetX = players[dealTarget].baseY;
        // The card lands 20 pixels below the seat's anchor.
        dealTargetY = players[dealTarget].anchorY + 20;
        moveDealtCard();
    }

    // moves the dealt card one step towards its seat; true once it has arrived
    private static boolean moveDealtCard() {
        if (dealCardY > dealTargetY) {
            // Moves x along the straight line to the target: the divisor is negative, so x moves
            // toward dealTargetX by its share of the remaining distance. From x 127, y 200 toward
            // x 34, y 100, x becomes 127 - 27 = 100 and y 170.
            dealCardX += (dealCardX - dealTargetX) * 30 / (dealTargetY - dealCardY);
            dealCardY -= 30;
            int distance;
            // The frame grows from 0 to 3 as the card covers each quarter of the whole flight.
            int quarter = (distance = pointerBaseY - 12 - dealTargetY) / 4;
            if ((dealFrame = 3 - (dealCardY - dealTargetY) / quarter) < 0) {
                dealFrame = 0;
            } else if (dealFrame >= 4) {
                dealFrame = 3;
            }
            return false;
        }
        dealCardY = dealTargetY;
        return true;
    }

    /**
     * Builds the info line for infoMode; from the showdown phase on there is none. Mode 0 shows
     * the win chance before the flop and the pot odds after it.
     */
    public static char[] infoText() {
        if (state >= 7) {
            return null;
        }
        int mode;
        if ((mode = infoMode) == 0) {
            if (bettingRound == 0) {
                mode = 2;
            } else {
                mode = 3;
            }
        }
        TextTable.clear(infoBuffer);
        switch (mode) {
            case 1:
                {
                    TextTable.join(infoBuffer, GameController.strings.get(68));
                    TextTable.join(infoBuffer, ":\n");
                    String handName;
                    if ((handName = players[0].hand.name) != null) {
                        TextTable.append(infoBuffer, categoryName(players[0].hand.category));
                        TextTable.append(infoBuffer, TextTable.separator);
                        TextTable.join(infoBuffer, handName);
                    }
                    break;
                }
            case 2:
                if (winChance > 0) {
                    TextTable.join(infoBuffer, GameController.strings.get(84));
                    TextTable.join(infoBuffer, " - ");
                    TextTable.join(infoBuffer, new StringBuffer().append(winChance).append("%").toString());
                }
                break;
            case 3:
                {
                    TextTable.join(infoBuffer, GameController.strings.get(70));
                    if (players[0].totalBet > 0) {
                        // Pot odds as the whole pot over the user's total bet, in whole numbers: a
                        // pot of 300 with 100 bet shows 3 : 1.
                        int ratio = pot.amount / players[0].totalBet;
                        TextTable.join(infoBuffer, " - ");
                        TextTable.join(infoBuffer, new StringBuffer().append(ratio).append(" : 1").toString());
                        break;
                    }
                    TextTable.join(infoBuffer, " - 0 : 0");
                    break;
                }
            case 4:
                {
                    TextTable.join(infoBuffer, GameController.strings.get(79));
                    break;
                }
            // Mode 5 shows the amount to call between strings 82 and 83, or strings 80 and 81 when
            // there is nothing to call.
            case 5:
                {
                    int toCall;
                    if ((toCall = currentBet - players[0].roundBet) > 0) {
                        TextTable.join(infoBuffer, GameController.strings.get(82));
                        TextTable.append(infoBuffer, TextTable.separator);
                        TextTable.append(infoBuffer, formatAmount(toCall));
                        TextTable.append(infoBuffer, GameController.strings.get(83));
                        break;
                    }
                    TextTable.join(infoBuffer, GameController.strings.get(80));
                    TextTable.join(infoBuffer, "\n");
                    TextTable.append(infoBuffer, GameController.strings.get(81));
                    break;
                }
            default:
                break;
        }
        return TextTable.fromBuffer(infoBuffer);
    }

    private static void showMessage(String text) {
        Game.show(text.toCharArray(), null, 2400L);
    }

    private static void showMessage(char[] title, char[] text) {
        Game.show(title, text, 2400L);
    }

    /**
     * Copies the name up to its first NUL and adds string 59 between separators after it; a null
     * name, or one starting with NUL, comes back unchanged.
     */
    private static char[] winnerLabel(char[] name, int unusedIndex) {
        if (name != null && name[0] != '\0') {
            StringBuffer buffer;
            (buffer = new StringBuffer()).insert(0, name[0]);
            for (int index = 1; index < name.length && name[index] != '\0'; index++) {
                buffer.append(name[index]);
            }
            TextTable.append(buffer, TextTable.separator);
            TextTable.append(buffer, GameController.strings.get(59));
            TextTable.append(buffer, TextTable.separator);
            return TextTable.fromBuffer(buffer);
        }
        return name;
    }

    /**
     * Every state change restarts step at 0 and keeps the old state in previousState, which state
     * 8 checks to count showdowns and showdown wins.
     */
    private static void setState(int nextState) {
        previousState = state;
        state = nextState;
        step = 0;
        if (state == 2) {
            System.gc();
        } else if (state == 16) {
            // Several winners: payout starts with the first in seat order, with the camera on it.
            payoutIndex = 0;
            focusSeat(currentSeat = winners[payoutIndex]);
        } else if (state == 15) {
            // State 15 moves the user's figure to the middle seat's position, seat 3 of 6, and
            // resets the camera.
            players[0].baseY = seatX(seatCount >> 1);
            players[0].anchorY = seatY(seatCount >> 1);
            resetScroll(0);
            Ticker.delay(1000);
        } else if (state == 13) {
            // Busted seat: the camera goes to it, and it makes a remark if no one is speaking.
            scrollTo(players[bustedSeat].baseY);
            if (!Creature.isSpeaking()) {
                players[bustedSeat].setOverlayChars(players[bustedSeat].remark(5), 3000);
            }
            Ticker.delay(800);
        } else if (state != 12) {
            if (state == 11) {
                char[] blinds;
                char[] text = TextTable.join(blinds = TextTable.join(moneyChars(smallBlind), ", ".toCharArray()), moneyChars(bigBlind));
                showMessage(GameController.strings.get(52), text);
                Ticker.delay(4000);
                // Returns early; the blind-raise notice has no other entry work.
                return;
            }
            if (state == 1) {
                // Hole cards are drawn from the shoe here, before the dealing animation shows
                // them.
                for (int seat = 0; seat != seatCount; seat++) {
                    if (players[seat].seated) {
                        for (int card = 0; card < holeCards; card++) {
                            players[seat].hand.add(CardShoe.draw());
                        }
                    }
                }
                dealRounds = 0;
                // With three or more players the seat after the dealer posts the small blind;
                // heads-up the dealer does.
                if (aliveCount > 2) {
                    dealTarget = currentSeat = nextSeated(dealerSeat);
                } else {
                    dealTarget = currentSeat = dealerSeat;
                }
                focusSeat(currentSeat);
                if (dealerSeat == 0) {
                    showMessage(GameController.strings.getString(140));
                } else {
                    players[dealerSeat].setOverlayText(GameController.strings.getString(141), -1L, 0);
                }
            } else if (state == 7) {
                Ticker.delay(1000);
                // The showdown starts from the first seat in the hand after the dealer, whose hand
                // becomes the first to compare against.
                focusSeat(currentSeat = nextInHand(dealerSeat, dealerSeat));
                bestHand = players[currentSeat].hand;
            }
        }
        if (state == 0) {
            raiseCount = 0;
            Ticker.delay(1400);
            turnCounter = -1;
            turnsSinceDealer = 0;
            // Rounds after the first start fresh: no bet to match and action from the first seat
            // after the dealer that can still act, which is also lastRaiser so a full lap closes
            // the round. Round 0 keeps the seat and bet set by the blinds.
            if (bettingRound != 0) {
                potAmount = 0;
                currentBet = 0;
                lastRaiser = currentSeat = nextActive(dealerSeat, -1);
                minRaise = bigBlind;
                for (int seat = 0; seat != seatCount; seat++) {
                    players[seat].roundBet = 0;
                    if (players[seat].inHand) {
                        players[seat].overlayText = null;
                    }
                }
            } else {
                minRaise = bigBlind;
            }
            players[currentSeat].computePlan();
            if (currentSeat == 0) {
                showActionMenu();
            }
            for (int seat = 0; seat != seatCount; seat++) {
                players[seat].outcome = -1;
                players[seat].chunkIndex = 0;
            }
            focusSeat(currentSeat);
        }
        if (state == 5) {
            Ticker.delay(500);
            // The round counter rises on entry, so bettingRound 1 means the flop is being dealt,
            // and every seat still in at that point is counted as having seen it.
            if (++bettingRound == 1) {
                for (int seat = 0; seat != seatCount; seat++) {
                    if (players[seat].inHand) {
                        players[seat].flopsSeen++;
                    }
                }
            }
        }
        // Splits the pot: contributions above the next lower level are peeled off until all
        // remaining ones are equal. A lone top contribution gets its uncalled excess back; a tie
        // at the top forms a side pot for the tied seats if one of them is still in the hand, or
        // gets the excess back otherwise. What stays in remainingPot is the main pot.
        if (state == 8) {
            int remainingPot = pot.amount;
            int[] sidePots = new int[seatCount - 1];
            int sideCount = 0;
            int[][] sideMembers = new int[seatCount - 1][];
            int[] contributions = new int[seatCount];
            for (int seat = 0; seat < seatCount; seat++) {
                // Only seats still in the hand or with chips in this round count; other folded
                // seats' bets stay in remainingPot without a claim.
                if (players[seat].inHand || players[seat].roundBet > 0) {
                    contributions[seat] = players[seat].totalBet;
                }
            }
            int spare = 0;
            int nextLevel;
            // splits the highest contributions off into side pots, returning uncontested excess
            do {
                int highest = 0;
                int highestSeat = -1;
                for (int seat = 0; seat < seatCount; seat++) {
                    if (contributions[seat] > highest) {
                        highest = contributions[seat];
                        highestSeat = seat;
                    }
                }
                int ties = 0;
                nextLevel = 0;
                for (int seat = 0; seat < seatCount; seat++) {
                    if (contributions[seat] < highest && contributions[seat] > nextLevel) {
                        nextLevel = contributions[seat];
                    }
                    if (contributions[seat] == highest) {
                        ties++;
                    }
                }
                if (nextLevel > 0) {
                    // Example: totals of 100, 60 and 60 return 40 to the first seat and leave a
                    // 180 main pot; totals of 100, 100 and 40, all in the hand, make a 120 side
                    // pot for the two larger seats, and the 40 seat can win only the 120 main pot.
                    int excess = highest - nextLevel;
                    if (ties > 1) {
                        sideMembers[sideCount] = new int[ties];
                        int memberCount = 0;
                        for (int seat = 0; seat < seatCount; seat++) {
                            if (contributions[seat] == highest) {
                                remainingPot -= excess;
                                sidePots[sideCount] += excess;
                                contributions[seat] -= excess;
                                sideMembers[sideCount][memberCount++] = seat;
                            }
                        }
                        int contested = 0;
                        for (int member = 0; member < memberCount; member++) {
                            if (players[sideMembers[sideCount][member]].inHand) {
                                contested = 1;
                                break;
                            }
                        }
                        if (contested != 0) {
                            sideCount++;
                            continue;
                        }
                        for (int member = 0; member < memberCount; member++) {
                            int seat = sideMembers[sideCount][member];
                            players[seat].chips.amount += excess;
                            players[seat].totalAmount += excess;
                            players[seat].chips.update();
                            pot.amount -= excess;
                        }
                        continue;
                    }
                    contributions[highestSeat] -= excess;
                    players[highestSeat].chips.amount += excess;
                    players[highestSeat].totalAmount += excess;
                    players[highestSeat].chips.update();
                    remainingPot -= excess;
                    pot.amount -= excess;
                }
            } while (nextLevel > 0);
            // Every seat still in the hand counts as having entered the pot and has its best hand
            // recorded.
            for (int seat = 0; seat != seatCount; seat++) {
                if (players[seat].inHand) {
                    players[seat].potsEntered++;
                    Creature.keepBestHand(players[seat]);
                }
            }
            // A showdown of the user's, counted by the category of the user's hand.
            if (previousState == 7 && players[0].inHand) {
                Creature user = players[0];
                user.showdowns++;
                switch (user.hand.category) {
                    case 0:
                        user.highCardShowdowns++;
                        break;
                    case 1:
                        user.pairShowdowns++;
                        break;
                    case 2:
                        user.twoPairShowdowns++;
                        break;
                    case 3:
                        user.tripsShowdowns++;
                        break;
                    case 4:
                        user.straightShowdowns++;
                        break;
                    case 5:
                        user.flushShowdowns++;
                        break;
                    case 6:
                        user.fullHouseShowdowns++;
                        break;
                }
            }
            // Main pot winners come from every seat in the hand; the integer share leaves any
            // remainder in pot, e.g. 181 split two ways pays 90 each.
            byte[] mainWinners = findWinners((boolean[]) null);
            int share = remainingPot / mainWinners.length;
            payoutTotal = 0;
            winnings = new int[seatCount];
            for (int seat = 0; seat < seatCount; seat++) {
                winnings[seat] = 0;
            }
            for (int index = 0; index < mainWinners.length; index++) {
                winnings[mainWinners[index]] += share;
                payoutTotal += share;
            }
            // Each side pot is won only among its members still in the hand.
            for (int sideIndex = 0; sideIndex < sideCount; sideIndex++) {
                boolean[] eligible = new boolean[seatCount];
                for (int member = 0; member < sideMembers[sideIndex].length; member++) {
                    int seat = sideMembers[sideIndex][member];
                    if (players[seat].inHand) {
                        eligible[seat] = true;
                    }
                }
                byte[] sideWinners = findWinners(eligible);
                int sideShare = sidePots[sideIndex] / sideWinners.length;
                for (int index = 0; index < sideWinners.length; index++) {
                    byte seat = sideWinners[index];
                    winnings[seat] += sideShare;
                    payoutTotal += sideShare;
                }
            }
            // winners lists every seat paid from any pot, in seat order.
            int winnerCount = 0;
            for (int seat = 0; seat < seatCount; seat++) {
                if (winnings[seat] > 0) {
                    winnerCount++;
                }
            }
            winners = new byte[winnerCount];
            int filled = 0;
            for (int seat = 0; seat < seatCount; seat++) {
                if (winnings[seat] > 0) {
                    winners[filled++] = (byte) seat;
                }
            }
            if (winners.length == 1) {
                currentSeat = lastWinner = winners[0];
            } else {
                currentSeat = winners[0];
            }
            Ticker.delay(1000);
            // With more than one seat paid, every winner's hand counts as a split win, including a
            // seat paid only from a side pot.
            for (int index = 0; index != winners.length; index++) {
                if (winners.length > 1) {
                    players[winners[index]].splitWins++;
                } else {
                    players[winners[index]].soloWins++;
                }
                if (previousState == 7) {
                    players[winners[index]].showdownWins++;
                }
                if (bettingRound >= 1) {
                    players[winners[index]].postFlopWins++;
                }
                int won;
                if ((won = winnings[winners[index]]) > players[winners[index]].biggestWin) {
                    players[winners[index]].biggestWin = won;
                }
            }
            Creature.recordWinners(players, winners);
            handsPlayed++;
            // A sole winner is paid by updatePayout in state 8; several winners go through state
            // 16 one by one.
            if (winners.length == 1) {
                focusSeat(currentSeat);
                if (currentSeat > 0) {
                    char[] name = winnerLabel(players[currentSeat].labelChars, -1);
                    if (players[0].inHand) {
                        Game.showResult(1, name, formatAmount(winnings[currentSeat]));
                    } else {
                        showMessage(name, formatAmount(payoutTotal));
                        // Remark 8 marks a win above 40 big blinds, e.g. more than 4,000 with a
                        // big blind of 100.
                        if (winnings[currentSeat] > bigBlind * 40) {
                            players[currentSeat].setOverlayChars(players[currentSeat].remark(8), 3000);
                        } else {
                            players[currentSeat].setOverlayChars(players[currentSeat].remark(7), 3000);
                        }
                    }
                } else {
                    Game.showResult(0, winnerLabel(GameController.playerNameText.toCharArray(), -1), formatAmount(winnings[currentSeat]));
                }
                Game.flush();
                return;
            }
            setState(16);
        }
    }

    /**
     * Starts the next hand. Unless resuming, it may raise the blinds, rebuilds and shuffles a
     * 52-card shoe, moves the dealer unless keepDealer is set, and resets each seat's bets and
     * cards. If the blinds were raised it stops in state 11 to announce them, and state 11 calls
     * back with resume set, which goes straight to starting the deal.
     */
    public static void newHand(boolean keepDealer, boolean resume) {
        if (!resume) {
            winChance = 0;
            int raiseBlinds = 0;
            if ((blindRule & 0x1000) != 0) {
                // Hands rule: with blindRule 0x1005, blinds rise after hands 5, 10, 15 and so on.
                if (handsPlayed > 0 && handsPlayed % (blindRule & 0xfff) == 0) {
                    raiseBlinds = 1;
                }
            } else if ((blindRule & 0x2000) != 0) {
                // Time rule: N minutes in milliseconds; with 0x200A blinds rise every 600,000 ms
                // of play, the overrun carrying into the next interval.
                long interval = 60000 * (blindRule & 0xfff);
                if (blindTimer >= interval) {
                    blindTimer %= interval;
                    raiseBlinds = 1;
                }
            }
            if (raiseBlinds != 0) {
                int current = smallBlind;
                int raised;
                // Example: a small blind of 50 becomes 75 with blindMode 0 and 100 otherwise; both
                // are multiples of 25, so roundNice keeps them.
                if (blindMode == 0 && current >= 25) {
                    raised = current + (current >> 1);
                } else {
                    raised = current << 1;
                }
                int rounded = roundNice(raised);
                smallBlind = rounded;
                bigBlind = rounded << 1;
            }
            roundFlag = 0;
            holeCards = 2;
            cardsPerHand = 2 + 5;
            if (Creature.trimNames(100)) {
                Creature.reserveName(GameController.playerNameText);
            }
            CardShoe.cards = new Vector<>(52);
            CardShoe.size = 52;
            int suit = 0;
            int rank = 0;
            // Cards are built suit by suit, ranks 0 to 12 in each, four suits in all.
            for (int index = 0; index != CardShoe.size; index++) {
                Card card = new Card(suit, rank);
                CardShoe.cards.addElement(card);
                if (++rank > 12) {
                    rank = 0;
                    suit++;
                }
            }
            CardShoe.remaining = CardShoe.size;
            CardShoe.shuffle();
            if (!keepDealer) {
                dealerSeat = nextSeated(dealerSeat);
            }
            // previousSeat starts at the dealer, which the idle animations then pass over.
            currentSeat = nextSeated(dealerSeat);
            previousSeat = dealerSeat;
            pot.update();
            potAmount = pot.amount;
            // Every seat still alive starts the hand holding cards.
            activeCount = aliveCount;
            allInCount = 0;
            for (int seat = 0; seat != seatCount; seat++) {
                players[seat].hand.clear();
                players[seat].roundBet = 0;
                players[seat].totalBet = 0;
                players[seat].overlayText = null;
                if (players[seat].seated) {
                    players[seat].inHand = true;
                }
                players[seat].forceA = false;
                players[seat].forceB = false;
            }
            // forceA and forceB go to the two seats after the dealer.
            players[currentSeat].forceA = true;
            players[nextSeated(currentSeat)].forceB = true;
            boardCount = 0;
            // The board starts as five placeholder cards that state 5 replaces slot by slot.
            Card[] emptyCards = new Card[5];
            for (int index = 0; index != 5; index++) {
                emptyCards[index] = new Card();
            }
            board = new Deck(emptyCards, 5);
            boardCards = new Card[0];
            playerHandY = GameController.screenHeight;
            bettingRound = 0;
            if (raiseBlinds != 0) {
                setState(11);
                return;
            }
        }
        sessionTime = 0L;
        sessionStart = System.currentTimeMillis();
        // Setting -1 first makes previousState -1 for the new hand's first phase.
        state = -1;
        Game.reset();
        setState(1);
    }

    /**
     * Returns the seats holding the best hand among those in the hand, limited to eligible seats
     * when the array is given, in ascending seat order, and marks each winner's best cards. It
     * walks from the first seat after the dealer around to the dealer, restarting the list
     * whenever a hand beats the best so far and appending on a tie, and moves currentSeat as it
     * goes. With playerAlwaysWins and the user in the hand, only the user is returned.
     */
    private static byte[] findWinners(boolean[] eligible) {
        byte[] order;
        byte[] orderRef = order = new byte[seatCount];
        boolean[] allowed = eligible;
        byte[] slots = orderRef;
        int found;
        if (playerAlwaysWins && players[0].inHand) {
            slots[0] = 0;
            found = 1;
        } else {
            // With an eligibility filter the walk first moves on to the first eligible seat; at
            // least one eligible seat must be in the hand for this to end.
            currentSeat = nextInHand(dealerSeat, -1);
            if (allowed != null) {
                while (!allowed[currentSeat]) {
                    currentSeat = nextInHand(currentSeat, dealerSeat);
                }
            }
            Deck best = players[currentSeat].hand;
            for (int index = 0; index < seatCount; index++) {
                slots[index] = -1;
            }
            int count = 0;
            count++;
            slots[0] = (byte) currentSeat;
            if (activeCount > 1) {
                do {
                    // The dealer's seat ends the walk and is compared only if it is still in the
                    // hand.
                    if (((currentSeat = nextInHand(currentSeat, dealerSeat)) != dealerSeat || players[dealerSeat].inHand)
                            && (allowed == null || allowed[currentSeat])) {
                        best.setRevealed(false);
                        players[currentSeat].hand.setRevealed(false);
                        int result;
                        // compare returns 1 when this hand beats best and 0 on a tie.
                        if ((result = players[currentSeat].hand.compare(best)) == 1) {
                            slots[0] = (byte) currentSeat;
                            for (int index = 1; index < seatCount; index++) {
                                slots[index] = -1;
                            }
                            count = 1;
                            best = players[currentSeat].hand;
                        } else if (result == 0) {
                            slots[count++] = (byte) currentSeat;
                        }
                    }
                } while (currentSeat != dealerSeat);
            }
            found = count;
        }
        int total = found;
        int[] hits = new int[seatCount];
        for (int seat = 0; seat < seatCount; seat++) {
            players[seat].hand.clearMarks();
        }
        // Counting hits per seat turns the slots into a seat-ordered list with each seat once.
        for (int index = 0; index < total; index++) {
            hits[order[index]]++;
            players[order[index]].hand.markBest();
        }
        int distinct = 0;
        for (int seat = 0; seat < seatCount; seat++) {
            if (hits[seat] > 0) {
                distinct++;
            }
        }
        byte[] result = new byte[distinct];
        int filled = 0;
        for (int seat = 0; seat < seatCount; seat++) {
            if (hits[seat] > 0) {
                result[filled++] = (byte) seat;
            }
        }
        return result;
    }

    /**
     * Writes fields in exactly the order loadGame reads them, so any change must be mirrored
     * there. handsPlayed is stored in 16 bits and the seat counters as single bytes.
     */
    public static void saveGame(DataOutputStream stream) {
        // The user's statistics are saved through Creature.saveStats before the table state.
        Creature.saveStats(players[0]);
        try {
            stream.writeByte(currentSeat);
            stream.writeByte(dealerSeat);
            stream.writeByte(aliveCount);
            stream.writeByte(allInCount);
            stream.writeShort(handsPlayed);
            stream.writeLong(playTime);
            stream.writeByte(blindMode);
            stream.writeShort(blindRule);
            stream.writeInt(smallBlind);
            stream.writeInt(bigBlind);
            pot.save(stream);
            // One record per seat in seat order, each written by the Creature itself.
            for (int seat = 0; seat != seatCount; seat++) {
                players[seat].save(stream);
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Reads back what saveGame wrote, using the current seatCount for the number of seats,
     * which must match the saved game. handsPlayed is read and dropped. On failure it returns
     * false, with the fields read so far already assigned.
     */
    public static boolean loadGame(DataInputStream stream) {
        try {
            currentSeat = stream.readByte();
            dealerSeat = stream.readByte();
            aliveCount = stream.readByte();
            allInCount = stream.readByte();
            stream.readShort();
            playTime = stream.readLong();
            blindMode = stream.readByte();
            blindRule = stream.readShort();
            smallBlind = stream.readInt();
            bigBlind = stream.readInt();
            (pot = new Hand(0)).load(stream);
            // Fresh Creature objects replace the whole players array.
            players = new Creature[seatCount];
            for (int seat = 0; seat != seatCount; seat++) {
                players[seat] = new Creature();
                players[seat].load(stream);
            }
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Draws one seat's figure and, when allowed, its cards, skipping seats outside the view.
     * Eliminated opponents stay visible until state 13 clears their variant. Cards appear only for
     * seated players, only outside states 4 and 15, and only with showAllCards or in the showdown
     * and payout phases.
     */
    private static void drawSeat(Graphics graphics, int seat, int offset) {
        Creature creature;
        if (!(creature = players[seat]).seated && seat != 0 && creature.variant < 0) {
            return;
        }
        // Half of getHeight serves as the half width for the visibility test.
        int halfWidth = creature.getHeight() >> 1;
        // Drawn if any part of the span around baseY lies between offset and offset plus the
        // screen width.
        if (creature.baseY + halfWidth >= offset && offset + GameController.screenWidth >= creature.baseY - halfWidth) {
            int x = creature.baseY;
            int y = creature.anchorY;
            creature.draw0(graphics, seat, offset);
            creature.drawFace(graphics, offset);
            if (state != 4 && state != 15) {
                if (!creature.seated) {
                    return;
                }
                if ((showAllCards || state == 7 || state == 8 || state == 16) && creature.hand.count > 0) {
                    creature.hand.width(graphics, x - 13 - offset, y - 11, false, showAllCards);
                }
                return;
            }
            return;
        }
    }

    /**
     * Draws text with MIDP anchor values: 17, HCENTER with TOP, centers it on x; 24, RIGHT with
     * TOP, ends it at x; other values start it at x. Text wholly off-screen to the left or right
     * is skipped, a background of -1 means no fill, and a positive style applies to this call
     * only.
     */
    public static void drawText(Graphics graphics, char[] text, int x, int y, int background, int style, int anchor) {
        int[] metrics;
        int textWidth = (metrics = GameController.font.measure(text, 0, text.length))[0];
        if (anchor == 17) {
            x -= textWidth >> 1;
        } else if (anchor == 24) {
            x -= textWidth;
        }
        if (x < GameController.screenWidth && x + textWidth > 0) {
            if (background != -1) {
                graphics.setColor(background);
                graphics.fillRect(x - 1, y + 2 + 1, textWidth + 2, metrics[2] - 2);
            }
            if (style > 0) {
                GameController.font.setStyle(style);
            }
            GameController.font.drawText(graphics, text, x, y);
            if (style > 0) {
                GameController.font.setStyle(0);
            }
            return;
        }
    }

    /**
     * Draws the table and what is on it at the current scrollOffset: the two table image copies,
     * the dealing shoe and flying card in state 1, the opponents, and the board and pot except in
     * states 11, 12 and 13. State 15 draws only the user.
     */
    private static void paintTable(Graphics graphics) {
        if (tableImage != null) {
            Backdrop.draw(graphics, tableImage, -scrollOffset, 92, 0, 0, tableImage.getWidth(), tableImage.getHeight(), 20, 0);
            Backdrop.draw(graphics, tableImage, -scrollOffset + tableImage.getWidth(), 92, 0, 0, tableImage.getWidth(), tableImage.getHeight(), 20, 2);
        }
        if (state == 1) {
            Game.tableSprites.draw(graphics, 0, (tableWidth >> 1) - scrollOffset, pointerBaseY - 12, 17);
            if (dealRounds < 2 && step > 0) {
                Game.tableSprites.draw(graphics, dealFrame, dealCardX - scrollOffset, dealCardY, 17);
            }
        } else if (state == 15) {
            drawSeat(graphics, 0, scrollOffset);
            return;
        }
        // Figures are drawn in seatOrder, so seats later in that list cover earlier ones where
        // they overlap.
        for (int seat = 1; seat < seatCount; seat++) {
            drawSeat(graphics, seatOrder[seat - 1], scrollOffset);
        }
        // A second pass paints each opponent after all figures are drawn. During betting the
        // highlight stays on the previous actor while its animation plays and moves to the current
        // actor after.
        for (int seat = 1; seat < seatCount; seat++) {
            if (players[seat].seated || players[seat].variant >= 0) {
                boolean highlighted = false;
                if (state == 0) {
                    if (seat == previousSeat && players[previousSeat].isBusy()) {
                        highlighted = true;
                    } else if (currentSeat == seat && !players[previousSeat].isBusy()) {
                        highlighted = true;
                    }
                }
                players[seat].paint(graphics, seat, scrollOffset, highlighted);
            }
        }
        if (state != 11 && state != 13 && state != 12) {
            int x = boardX;
            board.width(graphics, x, 127, false, false);
            if (pot.amount > 0) {
                pot.draw(graphics, potX, potY);
                drawText(graphics, pot.label, potLabelX, potLabelY, -1, 2, 20);
            }
        }
    }

    public static void drawCardNames(Graphics graphics) {
        for (int seat = 1; seat < seatCount; seat++) {
            players[seat].brandmark(graphics, scrollOffset);
        }
    }

    /**
     * Draws the whole game screen: a black clear, the backdrop scrolled with parallax, the table,
     * then the user's hand at the bottom. State 15 skips the backdrop and the hand.
     */
    public static void paint(Graphics graphics) {
        if (state == 15) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
            paintTable(graphics);
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        Graphics target = graphics;
        // How far the table can scroll; a table 508 wide on a 240-pixel screen gives 268.
        int range = scrollBounds[0] - GameController.screenWidth;
        // the background scrolls slower than the table
        int parallax = scrollOffset * (scrollBounds[1] - GameController.screenWidth) / range;
        // Example: with a backdrop 360 wide, range 268 and scrollOffset 134, the backdrop shifts
        // 120 * 134 / 268 = 60 pixels.
        backdrop.draw(target, 0, -parallax, 0, 20);
        backdrop.draw(target, 1, -parallax, 0, 20);
        paintTable(graphics);
        // The user's hand is drawn only above Device.height. After a fold it slides down
        // 4 pixels each paint until it leaves that area.
        if (playerHandY < Device.height) {
            if (!players[0].inHand) {
                playerHandY += 4;
            }
            players[0].hand.width(graphics, 45, playerHandY, true, true);
            // Worked out, iconX is 6 per card minus 10, so with two cards the image sits at x 47.
            int iconX = 6 * players[0].hand.cards.size() + 1 - -4;
            iconX -= 15;
            graphics.drawImage(Game.bubbleImage, iconX + 45, playerHandY + 3 + 12, 20);
        }
    }
}

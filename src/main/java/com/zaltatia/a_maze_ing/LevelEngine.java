/*
 * Runs one level of a rolling-ball maze on an Android surface. loadLevel reads a raw XML level
 * resource into walls, holes, bonuses, the ball start and the goal, all scaled to the screen
 * layout. Each update call advances the physics in fixed 1 ms substeps: acceleration, wall
 * bounces, then goal, hole and bonus tests. It then refreshes the timer and lets finishLevel score
 * the level once the game has ended. drawFrame paints the scene, plus the loss or win panel once
 * layoutGameOver or layoutScoreSheet has run, and saves a thumbnail after the first frame of each
 * load. Touches on those panels lead to leaveLevel, which saves progress and returns to the map;
 * state is shared through public fields and the GameView flags levelComplete, failed and
 * gameEnded.
 */
package com.zaltatia.a_maze_ing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LevelEngine {
    /**
     * Factor applied to the speed component that collideWithBorders reflects off a wall. A value
     * of 1 keeps the full speed, and smaller values lose energy on each bounce. This class only
     * reads it and never assigns it.
     */
    public float bounceDamping;
    /**
     * Spare balls. collideWithHoles spends one from count instead of ending the game, and
     * drawLives draws one icon per remaining count. loadLevel calls init on it after the level
     * file has been parsed.
     */
    Player extraBalls = new Player();
    /**
     * Set once finishLevel has recorded a win or a loss. Scoring, the progress save and the
     * analytics event therefore happen once per level. loadLevel clears it for the next attempt.
     */
    boolean finished = false;
    /**
     * Round close button on the loss panel. layoutGameOver sets its bounds, drawGameOver paints it
     * at those bounds, and onTouchEvent hit-tests the same rectangle, so drawing and touching stay
     * in step.
     */
    public Viewport gameOverButton = new Viewport();
    public Viewport gameOverPanel = new Viewport();
    /**
     * parseTarget sets the goal's position and centre. moveBall pulls the ball toward that centre,
     * checkGoal ends the level on capture, and both drawFrame and saveThumbnail paint its icon at
     * position.
     */
    BallIcon goal = new BallIcon();
    /**
     * Pickups parsed from bonus elements. checkBonuses treats types 1 and 2 as circles and types 3
     * and 4 as rectangles. finishLevel counts collected types 1 and 3 as gains and 2 and 4 as
     * losses.
     */
    public List<Bonus> bonuses = new ArrayList<>();
    /**
     * Walls in file order. The pleft, pright, ptop and pbottom attributes refer to an earlier wall
     * by its index in this list, so the order of bordure elements in the file matters.
     */
    public List<Tile> borders = new ArrayList<>();
    public Viewport bonusLabelBox = new Viewport();
    public Viewport bonusValueBox = new Viewport();
    /**
     * Sum of the values of collected type 1 and 3 bonuses, rebuilt by finishLevel after a win.
     * finishLevel zeroes it on every call made before the level ends.
     */
    public int bonusPoints = 0;
    public Viewport diamondsGainedBox = new Viewport();
    public Viewport speedLabelBox = new Viewport();
    public Viewport speedValueBox = new Viewport();
    /**
     * Set by finishLevel from the speed button chosen on the map screen, 1 to 4. It multiplies the
     * score and picks the speed name shown on the score sheet.
     */
    public int speedMultiplier;
    public Viewport highScoreLabelBox = new Viewport();
    public Viewport highScoreValueBox = new Viewport();
    /**
     * The level's stored high score, read by finishLevel before it stores a better score. The
     * score sheet therefore shows the record as it stood before this win.
     */
    public int highScore;
    /**
     * Shown on the score sheet next to the small diamond icon. Any value above zero also replaces
     * the dash with the new high score text.
     */
    public int diamondsGained;
    public Viewport levelLabelBox = new Viewport();
    public Viewport lifeIconBox = new Viewport();
    public Viewport lifeValueBox = new Viewport();
    /**
     * Shown as x1 to x3 on the score sheet. drawScoreSheet also draws one to three ball icons from
     * it.
     */
    public int ballsMultiplier;
    public Viewport malusLabelBox = new Viewport();
    public Viewport malusValueBox = new Viewport();
    /**
     * Either zero or the negated sum of collected type 2 and 4 bonus values. A positive value in
     * the level file therefore lowers the total.
     */
    public int malusPoints = 0;
    public Viewport newHighScoreBox = new Viewport();
    public Viewport pointsLabelBox = new Viewport();
    public Viewport pointsValueBox = new Viewport();
    /**
     * Time points. After a win, finishLevel sets it to round(5000 / (1 + minutes of simulated
     * time)), so a faster finish earns more.
     */
    public int points;
    public Viewport scoreSheetCloseButton = new Viewport();
    /**
     * total times ballsMultiplier times speedMultiplier. finishLevel compares it with the level's
     * stored high score, and it is sent to analytics after a win.
     */
    public int score;
    public Viewport scoreLabelBox = new Viewport();
    public Viewport scoreValueBox = new Viewport();
    public Viewport separatorBottom = new Viewport();
    public Viewport separatorTop = new Viewport();
    /**
     * Sum of points, bonusPoints and malusPoints before either multiplier is applied.
     */
    public int total;
    public Viewport totalLabelBox = new Viewport();
    public Viewport totalValueBox = new Viewport();

    public Viewport timeLabelBox = new Viewport();
    public Viewport timeValueBox = new Viewport();
    /**
     * Holes, each with a top-left position, a centre and a diameter. moveBall pulls toward every
     * centre the ball is over. collideWithHoles costs a spare ball, or the game, when the ball
     * lies wholly inside one.
     */
    public List<DotMarker> holes = new ArrayList<>();
    /**
     * Translucent disc the size of the ball, drawn half a ball lower than the ball's top-left
     * corner. loadLevel, moveBall and collideWithBorders all re-sync it after moving the ball.
     */
    Sprite shadow = new Sprite();
    /**
     * Holds one vertical gradient strip per shadowed rectangular wall. createBorderShadows
     * rebuilds the list after each level load.
     */
    public List<Sprite> shadows = new ArrayList<>();
    /**
     * While false, updateTimer reports 0:00 whatever elapsedTime holds. loadLevel clears it.
     */
    public boolean timerStarted = false;
    /**
     * leaveLevel sets it when the player leaves a level that has not ended, and clears it when
     * leaving one that has.
     */
    boolean pendingStart = false;
    /**
     * Simulated milliseconds. update adds one per 1 ms physics substep, and parseLevel resets it
     * to zero. Because update caps the substeps per call at 48, a slow frame adds at most 48 ms.
     */
    public long elapsedTime = 0;
    /**
     * Passed to goal.initIcon, createDot and bonus.init when their images are built. This class
     * does not otherwise read it.
     */
    public int speedIndex;
    /**
     * Outer panel of the win overlay. layoutScoreSheet sizes it and derives every label and value
     * box below it from it.
     */
    public Viewport scoreSheet = new Viewport();
    /**
     * Receives one post_score event per finished level from finishLevel. finishLevel calls it
     * directly, so it has to be set before the first game ends.
     */
    public FirebaseAnalytics analytics;

    /**
     * Puts the ball back at the start position that parseBall saved in startPosition, with zero
     * velocity. Bonus types 1 and 3, the ones finishLevel counts as gains, become collectable
     * again. Types 2 and 4 stay collected, so penalties already picked up are kept.
     */
    public void resetBall() {
        //remise à zéro de la vitesse de la bille, dans le cas d'une collision avec un trou noir alors qu'il reste des vie au joueur
        this.ball.vector.x = 0;
        this.ball.vector.y = 0;
        this.ball.position.x = this.ball.startPosition.x;
        this.ball.position.cellX = this.ball.startPosition.cellX;
        this.ball.position.y = this.ball.startPosition.y;
        this.ball.position.cellY = this.ball.startPosition.cellY;
        // Only the ball moves here. Its shadow catches up on the next moveBall or
        // collideWithBorders call.
        if (this.bonuses.size() > 0)
            for (int i = 0; i < this.bonuses.size(); i++) {
                if (this.bonuses.get(i).type == 1 || this.bonuses.get(i).type == 3) {
                    this.bonuses.get(i).collected = false;
                }
            }
    }

    /**
     * Called with the time since the previous update, in ms. Example: time 30 runs 30 substeps of
     * 1 ms and adds 30 to elapsedTime, while time 200 runs only 48. Each substep moves, bounces
     * off walls and then tests the goal, holes and bonuses, so those tests see the position after
     * wall correction.
     */
    public void update(long time, GameView gameView) {
        //mise à jour de la physique du jeu
        //on n'effectue la mise à jour que si l'on est dans une partie en cours
        if (!gameView.levelComplete & !gameView.failed) {
            //sous-échantillonnage de la mise à jour, pour garantir une fiabilité de la physique
            //mis-à-jour de la position de la bille, en appliquant un facteur d'accélération en fonction de l'inclinaison de la tablette
            for (int i = 1; i <= (int) Math.min(time, 48) & !gameView.levelComplete & !gameView.failed; i++) {
                // The step is always 1 ms, so the physics advances by the same fixed increment
                // whatever the frame rate.
                moveBall(1, gameView);
                //collision de la bille avec les bordures
                collideWithBorders(1, gameView);
                //test de collision de la bille avec la cible
                checkGoal(gameView);
                //test de collision de la bille avec les trous noirs
                //si une collision est détectée, mais qu'il reste des vies au joueur, la vitesse de la bille est réinitialisée afin d'éviter les boucles de collision
                collideWithHoles(gameView);
                // Bonuses are tested after the hole check. When a hole has just reset the ball,
                // the bonus test uses the start position.
                checkBonuses(gameView);
                elapsedTime++;
            }
        }
        // The timer and scoring run even after the game has ended. finishLevel does its
        // end-of-level work only once because of the finished flag.
        updateTimer();
        finishLevel(gameView);
    }

    Velocity ball = new Velocity();
    public float lastSpeedX;
    public float lastSpeedY;
    public float speedX;
    public float speedY;
    public float speedFactor;

    /**
     * Resets all per-level state, builds the ball shadow, parses the level resource and then
     * prepares wall shadows and spare balls. The ball size and goal icon are set before parsing
     * because parseBall subtracts ballSize and parseTarget subtracts goal.size when placing an
     * object by its anchor.
     */
    public void loadLevel(Context context, GameView gameView, int level) {

        String levelName;
        thumbnailSaved = false;
        gameView.levelComplete = false;
        gameView.failed = false;
        timerStarted = false;
        startTime = 0;
        finished = false;
        gameView.gameEnded = false;
        gameView.levelComplete = false;
        gameView.failed = false;
        points = 0;
        bonusPoints = 0;
        malusPoints = 0;
        this.ball.vector.x = 0;
        this.ball.vector.y = 0;
        this.ball.ballSize = gameView.screenLayout.ballSizes.sizeMedium;
        this.ball.ballImage = gameView.screenLayout.balls.image;
        // ballLoaded is cleared together with the new size and image. The ball's image and size
        // are taken from the current screen layout on every load.
        this.ball.ballLoaded = false;
        //initialisation de l'ombre de la bille
        shadow.size.width = ball.ballSize;
        shadow.size.height = ball.ballSize;
        // The shadow bitmap is ballSize pixels square and holds a black disc at alpha 63 out of
        // 255, about a quarter opacity, on a transparent background.
        shadow.image = Bitmap.createBitmap(shadow.size.width, shadow.size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadow.image);
        canvas.drawColor(Color.argb(0, 0, 0, 0));
        Paint p = new Paint();
        p.setStrokeWidth(1);
        p.setColor(Color.argb(63, 0, 0, 0));
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setAntiAlias(true);
        //dessin de l'ombre de la bille
        canvas.drawCircle(shadow.size.width / 2f, shadow.size.height / 2f, shadow.size.width / 2f, p);
        //initialisation de la cible
        goal.initIcon(gameView, speedIndex);
        //chargement du niveau
        levelName = String.valueOf(level);
        // Level numbers are left-padded with zeros to six digits before the prefix is added. Level
        // 7 becomes niveau000007, which is then looked up as a raw resource of that name.
        while (levelName.length() < 6) {
            levelName = "0" + levelName;
        }
        levelName = "niveau" + levelName;
        // getIdentifier returns 0 for an unknown name, and openRawResource then throws
        // Resources.NotFoundException, which is caught below. In that case parseLevel is never
        // reached, so borders, holes and bonuses keep their previous contents.
        int levelId = context.getResources().getIdentifier(levelName, "raw", context.getPackageName());
        InputStream input = null;
        // Stored before opening, so it holds the requested name even when the resource turns out
        // not to exist.
        levelResourceName = levelName;
        try {
            //ouverture d'un stream de lecture sur le fichier de niveau
            input = context.getResources().openRawResource(levelId);
            XmlPullParser parser;
            try {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                // With namespace processing off, getName returns tag names such as bordure exactly
                // as written in the file.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(input, null);
                //lecture du fchier de niveau
                try {
                    // A parse error is swallowed here. Whatever parseLevel added before the error
                    // stays in the lists, and the level is played with that partial content.
                    parseLevel(parser, gameView);
                } catch (IOException | XmlPullParserException e) {
                }
            } catch (XmlPullParserException e) {
            }
        } catch (Resources.NotFoundException e) {
        }
        // None of the catch blocks return, so the stream is closed after both the success path and
        // the failure paths.
        try {
            if (input != null)
                input.close();
        } catch (IOException e) {
        }
        //création des ombres des bordures
        createBorderShadows(gameView);
        //positionnement de l'ombre sous la bille
        shadow.position.x = ball.position.x;
        // The shadow sits half a ball below the ball's top-left corner, the same offset that
        // moveBall and collideWithBorders keep.
        shadow.position.y = ball.position.y + ball.ballSize / 2f;
        shadow.position.cellX = Math.round(ball.position.x);
        shadow.position.cellY = Math.round(ball.position.y);
        // Spare balls are reset after parsing. mazeBuilt then marks the level as ready.
        extraBalls.init(gameView);
        gameView.mazeBuilt = true;
    }

    /**
     * Reused by drawTimer for the measured timer text. drawScoreSheet uses its own local variable
     * instead.
     */
    RectF textBounds;
    /**
     * Filled by updateTimer from elapsedTime - startTime. drawTimer and drawScoreSheet format them
     * as MM:SS.
     */
    public int minutes = 0;
    public int seconds = 0;

    /**
     * Called on every update. Until a game ends it only zeroes bonusPoints and malusPoints. After
     * a win it computes the score, stars, high score, diamonds and unlock; after either ending it
     * saves progress and logs one analytics event. The finished flag then blocks any further work
     * until loadLevel clears it.
     */
    public void finishLevel(GameView gameView) {
        if (!finished) {
            bonusPoints = 0;
            malusPoints = 0;
            // selectedLevel is 1-based, so this level's entry in levels is at index level - 1.
            int level = gameView.mapScreen.selectedLevel;
            if (gameView.levelComplete) {
                // Read before the comparison further down may replace it, so the score sheet can
                // show the previous record.
                highScore = gameView.mapScreen.levels.get(level - 1).highScore;
                // The speed button picks the score multiplier: lentButton gives 1,
                // moyenButton 2, rapideButton 3, and none of them 4. It also picks the stars
                // row (multiplier - 1). The difficulty button picks the column: easy 0, medium 1,
                // anything else 2.
                if (gameView.mapScreen.lentButton.selected) {
                    speedMultiplier = 1;
                    if (gameView.mapScreen.difficultyEasy.selected) {
                        gameView.mapScreen.levels.get(level - 1).stars[0][0] = true;
                    } else if (gameView.mapScreen.difficultyMedium.selected) {
                        gameView.mapScreen.levels.get(level - 1).stars[0][1] = true;
                    } else {
                        gameView.mapScreen.levels.get(level - 1).stars[0][2] = true;
                    }
                } else if (gameView.mapScreen.moyenButton.selected) {
                    speedMultiplier = 2;
                    if (gameView.mapScreen.difficultyEasy.selected) {
                        gameView.mapScreen.levels.get(level - 1).stars[1][0] = true;
                    } else if (gameView.mapScreen.difficultyMedium.selected) {
                        gameView.mapScreen.levels.get(level - 1).stars[1][1] = true;
                    } else {
                        gameView.mapScreen.levels.get(level - 1).stars[1][2] = true;
                    }
                } else {
                    if (gameView.mapScreen.rapideButton.selected) {
                        speedMultiplier = 3;
                        if (gameView.mapScreen.difficultyEasy.selected) {
                            gameView.mapScreen.levels.get(level - 1).stars[2][0] = true;
                        } else if (gameView.mapScreen.difficultyMedium.selected) {
                            gameView.mapScreen.levels.get(level - 1).stars[2][1] = true;
                        } else {
                            gameView.mapScreen.levels.get(level - 1).stars[2][2] = true;
                        }
                    } else {
                        speedMultiplier = 4;
                        if (gameView.mapScreen.difficultyEasy.selected) {
                            gameView.mapScreen.levels.get(level - 1).stars[3][0] = true;
                        } else if (gameView.mapScreen.difficultyMedium.selected) {
                            gameView.mapScreen.levels.get(level - 1).stars[3][1] = true;
                        } else {
                            gameView.mapScreen.levels.get(level - 1).stars[3][2] = true;
                        }
                    }
                }
                // ballsMultiplier is a score multiplier taken from the difficulty button. It is not the
                // count of spare balls, which is extraBalls.count.
                if (gameView.mapScreen.difficultyEasy.selected) {
                    ballsMultiplier = 3;
                } else if (gameView.mapScreen.difficultyMedium.selected) {
                    ballsMultiplier = 2;
                } else {
                    ballsMultiplier = 1;
                }
                // Time points fall as simulated time grows. Example: 60000 ms gives 5000 / 2 =
                // 2500, 30000 ms gives round(3333.3) = 3333, and an instant finish gives 5000.
                // This replaces the value endGame set with its 10000 base earlier in the same
                // update.
                points = Math.round(5000 / (1 + (elapsedTime - startTime) / 60000f));
                if (bonuses.size() > 0) {
                    for (int i = 0; i < bonuses.size(); i++) {
                        // Only collected bonuses count. Types 1 and 3 add their value and types 2
                        // and 4 subtract it, so malusPoints ends zero or negative when the file
                        // gives positive values.
                        if (bonuses.get(i).type == 1 | bonuses.get(i).type == 3) {
                            if (bonuses.get(i).collected) {
                                bonusPoints += bonuses.get(i).value;
                            }
                        }
                        if (bonuses.get(i).type == 2 | bonuses.get(i).type == 4) {
                            if (bonuses.get(i).collected) {
                                malusPoints -= bonuses.get(i).value;
                            }
                        }
                    }
                }
                total = points + bonusPoints + malusPoints;
                // Example: points 2500, bonus 300, malus -200 give total 2600. With ballsMultiplier 2
                // and speedMultiplier 3, score = 15600.
                score = total * ballsMultiplier * speedMultiplier;
                // Only a strictly greater score replaces the record, rebuilds the diamond count
                // and can earn diamonds.
                if (gameView.mapScreen.levels.get(level - 1).highScore < score) {
                    // diamondsGained counts the thousand marks crossed. Example: old 12400 and new
                    // 15600 give 15 - 12 = 3. An equal score is not a new high score and gives 0.
                    diamondsGained = (int)(Math.floor(score / 1000d) - Math.floor(gameView.mapScreen.levels.get(level - 1).highScore / 1000d));
                    gameView.mapScreen.levels.get(level - 1).highScore = score;
                    // The diamond count is rebuilt from scratch as the sum of floor(highScore /
                    // 1000) over the first levelCount levels. It always matches the stored high
                    // scores.
                    gameView.mapScreen.diamonds.count = 0;
                    for (int i = 0; i < gameView.levelCount; i++) {
                        gameView.mapScreen.diamonds.count += (int) Math.floor(gameView.mapScreen.levels.get(i).highScore / 1000d);
                    }
                } else {
                    diamondsGained = 0;
                }

                // Because level is 1-based, index level is the next level. When level equals
                // levelCount, nothing is unlocked.
                if (level < gameView.levelCount) {
                    gameView.mapScreen.levels.get(level).unlocked = true;
                }

                // ratingCounter advances by 2 after a win and by 1 after a loss, then progress is
                // saved.
                gameView.mapScreen.ratingCounter +=2;
                gameView.mapScreen.saveProgression(gameView);
                finished=true;
            }
            // A loss saves progress without touching scores, stars or unlocks.
            if (gameView.failed) {
                gameView.mapScreen.ratingCounter +=1;
                gameView.mapScreen.saveProgression(gameView);
                finished=true;
            }
            // Both endings log post_score. score is the final score after a win and 0 after a
            // loss, and level is the 1-based level number.
            if (gameView.levelComplete | gameView.failed){
                Bundle bundle = new Bundle();
                String event;
                if (gameView.levelComplete) {
                    event="G";
                    bundle.putLong("score",score);
                }
                else {
                    event="P";
                    bundle.putLong("score",0);
                }
                bundle.putLong("level", level);
                // character combines the outcome letter (G or P), the speed letter (L, M, R or D)
                // and the difficulty digit. Example: a win at the moyen speed on medium difficulty
                // gives GM2. A loss with no speed button selected and neither easy nor medium
                // difficulty gives PD3.
                bundle.putString("character", event + (gameView.mapScreen.lentButton.selected ? "L" : (gameView.mapScreen.moyenButton.selected ? "M" : (gameView.mapScreen.rapideButton.selected ?"R":"D"))) + (gameView.mapScreen.difficultyEasy.selected ? "1" : (gameView.mapScreen.difficultyMedium.selected ? "2" : "3")));
                analytics.logEvent("post_score", bundle);
                finished=true;
            }
        }
    }

    /**
     * Raw resource name of the level most recently requested, such as niveau000007. loadLevel sets
     * it even when the resource is not found.
     */
    public String levelResourceName;
    /**
     * Cleared by loadLevel. drawFrame sets it just before it saves the thumbnail from the first
     * frame after the load.
     */
    public boolean thumbnailSaved = false;
    /**
     * Armed by ACTION_DOWN inside an end-panel button and consumed by a matching ACTION_UP inside
     * a button.
     */
    public boolean touchStarted = false;

    /**
     * Centres a panel half the layout width wide, and a quarter of that high, inside the layout.
     * It then places the round close button over the panel's top-right corner. Example: a 1000 x
     * 800 layout at offset (40, 0) gives a 500 x 125 panel from x 290 to 790 and y about 337 to
     * 462. The button is two thirds of the panel height (83 px) and is centred a sixth of its
     * size, about 14 px, in from that corner.
     */
    public void layoutGameOver(GameView view) {
        gameOverPanel.dimensions.width = view.screenLayout.layout.width / 2;
        gameOverPanel.dimensions.height = gameOverPanel.dimensions.width / 4;
        gameOverPanel.bounds.left = (view.screenLayout.layout.width - gameOverPanel.dimensions.width) / 2 + view.screenLayout.layout.offsetX;
        gameOverPanel.bounds.right = gameOverPanel.bounds.left + gameOverPanel.dimensions.width;
        gameOverPanel.bounds.top = ((view.screenLayout.layout.height - gameOverPanel.dimensions.height) / 2 + view.screenLayout.layout.offsetY);
        gameOverPanel.bounds.bottom = gameOverPanel.bounds.top + gameOverPanel.dimensions.height;
        gameOverButton.dimensions.width = Math.round(gameOverPanel.dimensions.height * 2f / 3f);
        gameOverButton.dimensions.height = gameOverButton.dimensions.width;
        gameOverButton.bounds.left = gameOverPanel.bounds.right - gameOverButton.dimensions.width / 2 - gameOverButton.dimensions.width / 6;
        gameOverButton.bounds.right = gameOverButton.bounds.left + gameOverButton.dimensions.width;
        gameOverButton.bounds.top = gameOverPanel.bounds.top - gameOverButton.dimensions.height / 2 + gameOverButton.dimensions.height / 6;
        gameOverButton.bounds.bottom = gameOverButton.bounds.top + gameOverButton.dimensions.height;
        // drawFrame draws the loss panel only once this flag is set. leaveLevel clears it.
        view.gameOverLaidOut = true;
    }

    /**
     * Paints the loss panel as a filled dark red rounded rectangle with a darker outline, then
     * overlayText placed by measureAlignedText with mode 1, then a round button carrying an X.
     * Text sizes, radii and stroke widths are fractions of the panel width, so the panel scales
     * with whatever layoutGameOver computed.
     */
    public void drawGameOver(RenderTarget rootCanvas, GameView gameView) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(gameOverPanel.dimensions.width / 20f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.argb(255, 108, 0, 0));
        p.setStrokeWidth(gameOverPanel.dimensions.width / 100f);
        p.setAntiAlias(true);
        // The same rounded rectangle is drawn twice: first filled, then outlined in a darker red
        // with a stroke a hundredth of the panel width.
        rootCanvas.canvas.drawRoundRect(gameOverPanel.bounds, gameOverPanel.dimensions.width / 40f, gameOverPanel.dimensions.width / 40f, p);
        p.setColor(Color.argb(255, 63, 0, 0));
        p.setStyle(Paint.Style.STROKE);
        rootCanvas.canvas.drawRoundRect(gameOverPanel.bounds, gameOverPanel.dimensions.width / 40f, gameOverPanel.dimensions.width / 40f, p);
        p.setTextSize(gameOverPanel.dimensions.width / 10f);
        p.setStrokeWidth(gameOverPanel.dimensions.width / 400f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.argb(255, 255, 255, 255));
        // measureAlignedText is given the panel's width and height. Its returned left and bottom
        // are added to the panel's left and top to get the drawing position on the canvas.
        RectF failTextBounds = gameView.mapScreen.measureAlignedText(p, overlayText, Math.round(gameOverPanel.bounds.right - gameOverPanel.bounds.left), Math.round(gameOverPanel.bounds.bottom - gameOverPanel.bounds.top), 1);
        rootCanvas.canvas.drawText(overlayText, failTextBounds.left + gameOverPanel.bounds.left, failTextBounds.bottom + gameOverPanel.bounds.top, p);
        p.setTextSize(gameOverPanel.dimensions.width / 20f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.argb(255, 108, 0, 0));
        p.setStrokeWidth(gameOverPanel.dimensions.width / 100f);
        p.setAntiAlias(true);
        rootCanvas.canvas.drawCircle((gameOverButton.bounds.left + gameOverButton.bounds.right) / 2f, (gameOverButton.bounds.top + gameOverButton.bounds.bottom) / 2f, gameOverButton.dimensions.width / 2f, p);
        p.setColor(Color.argb(255, 63, 0, 0));
        p.setStyle(Paint.Style.STROKE);
        rootCanvas.canvas.drawCircle((gameOverButton.bounds.left + gameOverButton.bounds.right) / 2f, (gameOverButton.bounds.top + gameOverButton.bounds.bottom) / 2f, gameOverButton.dimensions.width / 2f, p);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.argb(255, 255, 255, 255));
        p.setStrokeWidth(gameOverButton.dimensions.width / 10f);
        // Each stroke runs from one quarter-diameter offset corner to the opposite one through the
        // button centre. The two strokes form an X half the button's diameter wide.
        rootCanvas.canvas.drawLine((gameOverButton.bounds.left + gameOverButton.bounds.right) / 2f - gameOverButton.dimensions.width / 4f, (gameOverButton.bounds.top + gameOverButton.bounds.bottom) / 2f - gameOverButton.dimensions.height / 4f, (gameOverButton.bounds.left + gameOverButton.bounds.right) / 2f + gameOverButton.dimensions.width / 4f, (gameOverButton.bounds.top + gameOverButton.bounds.bottom) / 2f + gameOverButton.dimensions.height / 4f, p);
        rootCanvas.canvas.drawLine((gameOverButton.bounds.left + gameOverButton.bounds.right) / 2f + gameOverButton.dimensions.width / 4f, (gameOverButton.bounds.top + gameOverButton.bounds.bottom) / 2f - gameOverButton.dimensions.height / 4f, (gameOverButton.bounds.left + gameOverButton.bounds.right) / 2f - gameOverButton.dimensions.width / 4f, (gameOverButton.bounds.top + gameOverButton.bounds.bottom) / 2f + gameOverButton.dimensions.height / 4f, p);
    }

    /**
     * Message drawn inside the loss panel. This class only reads it.
     */
    public String overlayText;

    /**
     * Reads one bordure element into border and renders its bitmap. left, right, top and bottom
     * are fractions of the layout width plus the layout offset, for y as well as x. Attributes are
     * applied in document order, so rleft, dleft and similar attributes must come before the p
     * attribute that uses them.
     */
    public void parseBorder(Tile border, XmlPullParser xmlParser, GameView gameView) {
        int left = 0, right = 0, top = 0, bottom = 0, dleft = 0, dright = 0, dtop = 0, dbottom = 0, rleft = 0, rright = 0, rtop = 0, rbottom = 0;
        border.hasShadow = false;
        for (int a = 0, max = xmlParser.getAttributeCount(); a < max; a++) {
            String name = xmlParser.getAttributeName(a);
            String value = xmlParser.getAttributeValue(a);
            switch (name) {
                case "numero":
                    // numero is stored on the tile, but the p attributes look borders up by their
                    // index in the list, not by this number.
                    border.number = Integer.valueOf(value);
                    break;
                case "left":
                    // Example: left 0.1 with layout width 1000 and offsetX 40 gives round(100 +
                    // 40) = 140.
                    left = Math.round(Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX);
                    break;
                case "right":
                    right = Math.round(Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX);
                    break;
                case "top":
                    top = Math.round(Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY);
                    break;
                case "bottom":
                    bottom = Math.round(Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY);
                    break;
                case "dleft":
                    dleft = Integer.valueOf(value);
                    break;
                case "dright":
                    dright = Integer.valueOf(value);
                    break;
                case "dtop":
                    dtop = Integer.valueOf(value);
                    break;
                case "dbottom":
                    dbottom = Integer.valueOf(value);
                    break;
                case "rleft":
                    rleft = Integer.valueOf(value);
                    break;
                case "rright":
                    rright = Integer.valueOf(value);
                    break;
                case "rtop":
                    rtop = Integer.valueOf(value);
                    break;
                case "rbottom":
                    rbottom = Integer.valueOf(value);
                    break;
                case "pleft":
                    // pleft anchors this edge to an earlier border's left or right edge, plus
                    // dleft. Example: rleft 2, dleft 0 and value right, with border 2 at x 140 and
                    // width 60, give 199, its last pixel column. The index must name a border
                    // whose end tag has already been read, or borders.get throws.
                    if (value.equals("left"))
                        left = borders.get(rleft).position.x + dleft;
                    else if (value.equals("right"))
                        left = borders.get(rleft).position.x + borders.get(rleft).extent.width - 1 + dleft;
                    break;
                case "pright":
                    if (value.equals("left"))
                        right = borders.get(rright).position.x + dright;
                    else if (value.equals("right"))
                        right = borders.get(rright).position.x + borders.get(rright).extent.width - 1 + dright;
                    break;
                case "ptop":
                    // ptop and pbottom work the same way, but on an earlier border's top or bottom
                    // edge.
                    if (value.equals("top"))
                        top = borders.get(rtop).position.y + dtop;
                    else if (value.equals("bottom"))
                        top = borders.get(rtop).position.y + borders.get(rtop).extent.height - 1 + dtop;
                    break;
                case "pbottom":
                    if (value.equals("top"))
                        bottom = borders.get(rbottom).position.y + dbottom;
                    else if (value.equals("bottom"))
                        bottom = borders.get(rbottom).position.y + borders.get(rbottom).extent.height - 1 + dbottom;
                    break;
                case "type":
                    border.type = Integer.valueOf(value);
                    break;
                case "collision":
                    // Boolean.valueOf gives true only for the text true, ignoring case. Any other
                    // text makes the wall non-solid, so collideWithBorders ignores it.
                    border.solid = Boolean.valueOf(value);
                    break;
                case "ombre":
                    // Without an ombre attribute the wall keeps the false set at the top of the
                    // method, and createBorderShadows skips it.
                    border.hasShadow = Boolean.valueOf(value);
                    break;
            }
        }
        // Width and height must come out positive, because Bitmap.createBitmap rejects a zero or
        // negative size.
        border.extent.width = right - left;
        border.extent.height = bottom - top;
        border.position.x = left;
        border.position.y = top;
        border.image = Bitmap.createBitmap(border.extent.width, border.extent.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(border.image);
        canvas.drawColor(Color.argb(0, 0, 0, 0));
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // The fill is a light grey. Types 1 to 4 draw a circle of radius width - 1 centred on one
        // corner: 1 bottom-right, 2 bottom-left, 3 top-right and 4 top-left. Only the quarter
        // facing the opposite corner falls inside the bitmap. Any type other than 1 to 5 leaves
        // the bitmap transparent.
        p.setColor(Color.argb(255, 205, 208, 215));
        //les types 1 à 4 sont des quarts de cercle, le type 5 un rectangle plein
        if (border.type == 1)
            canvas.drawCircle(border.extent.width - 1, border.extent.height - 1, border.extent.width - 1, p);
        else if (border.type == 2)
            canvas.drawCircle(0, border.extent.height - 1, border.extent.width - 1, p);
        else if (border.type == 3)
            canvas.drawCircle(border.extent.width - 1, 0, border.extent.width - 1, p);
        else if (border.type == 4)
            canvas.drawCircle(0, 0, border.extent.width - 1, p);
        else if (border.type == 5) {
            // Type 5 replaces the bitmap with a fresh one filled entirely with the same grey.
            // collideWithBorders treats every type as its full rectangle, so a quarter-circle wall
            // still collides like a box.
            border.image = Bitmap.createBitmap(border.extent.width, border.extent.height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(border.image);
            canvas.drawColor(Color.argb(255, 205, 208, 215));
        }
    }

    /**
     * Reads one trou element. ref chooses which point of the hole posX and posY give. For x, ref
     * 1, 4 and 8 use the left edge, 5, 7 and 9 the middle, and 2, 3 and 6 the right edge. For y,
     * ref 1, 2 and 5 use the top, 6, 8 and 9 the middle, and 3, 4 and 7 the bottom. Any other ref
     * leaves the position unchanged.
     */
    public void parseHole(DotMarker hole, XmlPullParser xmlParser, GameView gameView) {
        int ref = 0;
        for (int a = 0, max = xmlParser.getAttributeCount(); a < max; a++) {
            String name = xmlParser.getAttributeName(a);
            String value = xmlParser.getAttributeValue(a);
            switch (name) {
                case "ref":
                    ref = Integer.valueOf(value);
                    break;
                case "diametre": {
                    float diameter = Float.valueOf(value);
                    diameter = diameter * gameView.screenLayout.layout.width;
                    // createDot is called at the moment diametre is read, with speedIndex and the
                    // diameter already converted to pixels.
                    hole.createDot(speedIndex, diameter);
                    break;
                }
                case "posX":
                    // The anchor offsets use ref and hole.diameter as they stand when posX is
                    // read, so ref and diametre must come before posX and posY. Example: ref 9,
                    // posX 0.5, layout width 1000, offsetX 40 and diameter 60 give 500 + 40 - 30 =
                    // 510.
                    if (ref == 1 | ref == 4 | ref == 8) {
                        hole.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX;
                        hole.position.cellX = Math.round(hole.position.x);
                    } else if (ref == 5 | ref == 7 | ref == 9) {
                        hole.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX - hole.diameter / 2f;
                        hole.position.cellX = Math.round(hole.position.x);
                    } else if (ref == 2 | ref == 3 | ref == 6) {
                        hole.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX - hole.diameter;
                        hole.position.cellX = Math.round(hole.position.x);
                    }
                    break;
                case "posY":
                    if (ref == 1 | ref == 2 | ref == 5) {
                        hole.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY;
                        hole.position.cellY = Math.round(hole.position.y);
                    } else if (ref == 6 | ref == 8 | ref == 9) {
                        hole.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY - hole.diameter / 2f;
                        hole.position.cellY = Math.round(hole.position.y);
                    } else if (ref == 3 | ref == 4 | ref == 7) {
                        hole.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY - hole.diameter;
                        hole.position.cellY = Math.round(hole.position.y);
                    }
                    break;
            }
        }
        // centre is the hole centre, which moveBall and collideWithHoles use. Example:
        // position (200, 300) with diameter 60 gives (230, 330).
        hole.centre.x = hole.position.x + hole.diameter / 2f;
        hole.centre.y = hole.position.y + hole.diameter / 2f;
        hole.centre.cellX = Math.round(hole.centre.x);
        hole.centre.cellY = Math.round(hole.centre.y);
    }

    /**
     * Walks the document tag by tag. A start tag fills the current Tile, DotMarker or Bonus, and
     * only the matching end tag adds it to its list and starts a fresh object, so the lists hold
     * only closed elements. bille and cible write straight into ball and goal. Reading stops at
     * the niveau end tag or at the end of the document.
     */
    public void parseLevel(XmlPullParser xmlParser, GameView gameView) throws IOException, XmlPullParserException {
        boolean done = false;
        Tile tile = new Tile();
        DotMarker hole = new DotMarker();
        Bonus bonus = new Bonus();
        // The three lists and elapsedTime are reset only here. A load that never reaches
        // parseLevel therefore keeps the previous level's content.
        borders.clear();
        holes.clear();
        bonuses.clear();
        elapsedTime = 0;
        while (done == false) {
            // nextTag skips whitespace and throws XmlPullParserException on any other text. That
            // exception ends parsing through the catch in loadLevel.
            xmlParser.nextTag();
            switch (xmlParser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String name = xmlParser.getName();
                    if (name.equals("bordure")) {
                        // The same tile object receives every bordure attribute until its end tag
                        // is read.
                        parseBorder(tile, xmlParser, gameView);
                    } else if (name.equals("bille")) {
                        parseBall(xmlParser, gameView);
                    } else if (name.equals("cible")) {
                        parseTarget(xmlParser, gameView);
                    } else if (name.equals("trou")) {
                        parseHole(hole, xmlParser, gameView);
                    } else if (name.equals("bonus")) {
                        parseBonus(bonus, xmlParser, gameView);
                    } else if (name.equals("niveau")) {
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTagName = xmlParser.getName();
                    if (endTagName.equals("bordure")) {
                        borders.add(tile);
                        tile = new Tile();
                    } else if (endTagName.equals("trou")) {
                        holes.add(hole);
                        hole = new DotMarker();
                    } else if (endTagName.equals("bonus")) {
                        bonuses.add(bonus);
                        bonus = new Bonus();
                    } else if (endTagName.equals("niveau")) {
                        // Reaching the niveau end tag stops the loop even if more content follows
                        // in the file.
                        done = true;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    done = true;
                    break;
            }
        }
    }

    /**
     * Reads one bonus element. Size attributes are fractions of the layout width, and sizes not
     * given stay at 10 unscaled pixels. init runs when type is read, using the diameter, size and
     * value read so far, so diametre, tailleX, tailleY and valeur must come before type. Types 1
     * and 2 are sized by diameter and types 3 and 4 by tailleX and tailleY; other types skip init.
     */
    public void parseBonus(Bonus bonus, XmlPullParser xmlParser, GameView gameView) {
        int ref = 0;
        float diameter = 10;
        float width = 10;
        float height = 10;
        for (int a = 0, max = xmlParser.getAttributeCount(); a < max; a++) {
            String name = xmlParser.getAttributeName(a);
            String value = xmlParser.getAttributeValue(a);
            switch (name) {
                case "ref":
                    ref = Integer.valueOf(value);
                    break;
                case "diametre":
                    diameter = Float.valueOf(value);
                    diameter = diameter * gameView.screenLayout.layout.width;
                    break;
                case "tailleX":
                    width = Float.valueOf(value);
                    width = width * gameView.screenLayout.layout.width;
                    break;
                case "tailleY":
                    height = Float.valueOf(value);
                    height = height * gameView.screenLayout.layout.width;
                    break;
                case "valeur":
                    bonus.value = Integer.valueOf(value);
                    break;
                case "type":
                    bonus.type = Integer.valueOf(value);
                    if (bonus.type == 1 || bonus.type == 2) {
                        bonus.init(speedIndex, diameter, diameter, bonus.type, bonus.value);
                    } else if (bonus.type == 3 || bonus.type == 4) {
                        bonus.init(speedIndex, width, height, bonus.type, bonus.value);
                    }
                    break;
                case "posX":
                    // Uses the same ref anchors as parseHole, offset by bonus.size as it stands
                    // when posX or posY is read.
                    if (ref == 1 | ref == 4 | ref == 8) {
                        bonus.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX;
                        bonus.position.cellX = Math.round(bonus.position.x);
                    } else if (ref == 5 | ref == 7 | ref == 9) {
                        bonus.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX - bonus.size.width / 2f;
                        bonus.position.cellX = Math.round(bonus.position.x);
                    } else if (ref == 2 | ref == 3 | ref == 6) {
                        bonus.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX - bonus.size.width;
                        bonus.position.cellX = Math.round(bonus.position.x);
                    }
                    break;
                case "posY":
                    if (ref == 1 | ref == 2 | ref == 5) {
                        bonus.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY;
                        bonus.position.cellY = Math.round(bonus.position.y);
                    } else if (ref == 6 | ref == 8 | ref == 9) {
                        bonus.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY - bonus.size.height / 2f;
                        bonus.position.cellY = Math.round(bonus.position.y);
                    } else if (ref == 3 | ref == 4 | ref == 7) {
                        bonus.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY - bonus.size.height;
                        bonus.position.cellY = Math.round(bonus.position.y);
                    }
                    break;
            }
        }
        // centre is built from bonus.diameter. checkBonuses uses it only for the round types 1 and
        // 2; types 3 and 4 are tested against position and size.
        bonus.centre.x = bonus.position.x + bonus.diameter / 2f;
        bonus.centre.y = bonus.position.y + bonus.diameter / 2f;
        bonus.centre.cellX = Math.round(bonus.centre.x);
        bonus.centre.cellY = Math.round(bonus.centre.y);
    }

    /**
     * Places the ball by the same ref anchors as parseHole, offsetting by ballSize, which
     * loadLevel sets before parsing. Example: ref 5, posX 0.5, posY 0.2, layout width 1000,
     * offsets (40, 0) and ballSize 20 give x 530 and y 200.
     */
    public void parseBall(XmlPullParser xmlParser, GameView gameView) {
        int ref = 0;
        for (int a = 0, max = xmlParser.getAttributeCount(); a < max; a++) {
            String name = xmlParser.getAttributeName(a);
            String value = xmlParser.getAttributeValue(a);
            switch (name) {
                case "ref":
                    ref = Integer.valueOf(value);
                    break;
                case "posX":
                    if (ref == 1 | ref == 4 | ref == 8) {
                        ball.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX;
                        ball.position.cellX = Math.round(ball.position.x);
                    } else if (ref == 5 | ref == 7 | ref == 9) {
                        ball.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX - ball.ballSize / 2f;
                        ball.position.cellX = Math.round(ball.position.x);
                    } else if (ref == 2 | ref == 3 | ref == 6) {
                        ball.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX - ball.ballSize;
                        ball.position.cellX = Math.round(ball.position.x);
                    }
                    break;
                case "posY":
                    if (ref == 1 | ref == 2 | ref == 5) {
                        ball.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY;
                        ball.position.cellY = Math.round(ball.position.y);
                    } else if (ref == 6 | ref == 8 | ref == 9) {
                        ball.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY - ball.ballSize / 2f;
                        ball.position.cellY = Math.round(ball.position.y);
                    } else if (ref == 3 | ref == 4 | ref == 7) {
                        ball.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY - ball.ballSize;
                        ball.position.cellY = Math.round(ball.position.y);
                    }
                    break;
            }
        }
        //mémorisation de la position de départ, utilisée lors de la perte d'une vie
        ball.startPosition.x = ball.position.x;
        ball.startPosition.y = ball.position.y;
        ball.startPosition.cellX = ball.position.cellX;
        ball.startPosition.cellY = ball.position.cellY;
    }

    /**
     * Marks the game as ended and sets the outcome flag that update, drawFrame, finishLevel and
     * onTouchEvent read. A win also sets points to round(10000 / (1 + minutes)), which finishLevel
     * replaces with its 5000-based value in the same update.
     */
    public void endGame(boolean complete, GameView gameView) {
        gameView.gameEnded = true;
        if (complete) {
            gameView.levelComplete = true;
            points = Math.round(10000 / (1 + (elapsedTime - startTime) / 60000f));
        } else {
            gameView.failed = true;
        }
    }

    /**
     * Splits the whole seconds of simulated time into minutes and seconds. Example: 125400 ms
     * gives 125 s, so 2 minutes and 5 seconds. Minutes are not capped, so a full hour shows 60:00.
     */
    public void updateTimer() {
        if (timerStarted) {
            long time = (long) Math.floor((elapsedTime - startTime) / 1000f);
            minutes = (int) Math.floor(time / 60f);
            seconds = (int) time - minutes * 60;
        } else {
            minutes = 0;
            seconds = 0;
        }
    }

    /**
     * Velocity is in pixels per second and stepMs in milliseconds. The three sources of
     * acceleration exclude one another. Inside the goal radius only the goal pull applies. Over a
     * hole only the hole pulls apply. Otherwise only the tilt applies.
     */
    public void moveBall(long stepMs, GameView gameView) {
        // The tilt input is copied first, so the whole step uses a single reading even if speedX
        // changes while the step runs.
        lastSpeedX = speedX;
        lastSpeedY = speedY;
        //attraction de la bille vers le centre de la cible
        float goalDistance = (float) Math.sqrt((this.ball.position.cellX + this.ball.ballSize / 2f - goal.centre.cellX) * (this.ball.position.cellX + this.ball.ballSize / 2f - goal.centre.cellX) + (this.ball.position.cellY + this.ball.ballSize / 2f - goal.centre.cellY) * (this.ball.position.cellY + this.ball.ballSize / 2f - goal.centre.cellY));
        if (goalDistance <= goal.size / 2f) {
            // The goalDistance > 0 check avoids dividing by zero when the ball centre sits exactly
            // on the goal centre.
            if (goalDistance > 0) {
                // The goal pull accelerates the ball at 10 layout widths per second squared along
                // the unit vector toward the goal centre. Example: width 1000, speedFactor 1 and a
                // 1 ms step add 10 px/s per step.
                this.ball.vector.x += 10 * (-(this.ball.position.cellX + this.ball.ballSize / 2f - goal.centre.cellX) / goalDistance) * stepMs / 1000 * gameView.screenLayout.layout.width * speedFactor;
                this.ball.vector.y += 10 * (-(this.ball.position.cellY + this.ball.ballSize / 2f - goal.centre.cellY) / goalDistance) * stepMs / 1000 * gameView.screenLayout.layout.width * speedFactor;
            }
        } else {
            //gestion des trous noirs: si la bille est sur un trou noir, elle est attirée vers son centre
            boolean isOnHole = false;
            // Every hole the ball centre is over adds its own pull toward that hole's centre
            // (centre). Overlapping holes therefore add up.
            if (holes.size() > 0) {
                for (int j = 0; j < holes.size(); j++) {
                    float holeDistance = (float) Math.sqrt((this.ball.position.cellX + (this.ball.ballSize / 2f) - holes.get(j).centre.cellX) * (this.ball.position.cellX + (this.ball.ballSize / 2f) - holes.get(j).centre.cellX) + (this.ball.position.cellY + (this.ball.ballSize / 2f) - holes.get(j).centre.cellY) * (this.ball.position.cellY + (this.ball.ballSize / 2f) - holes.get(j).centre.cellY));
                    if (holeDistance <= holes.get(j).diameter / 2f) {
                        if (holeDistance > 0) {
                            this.ball.vector.x = this.ball.vector.x + 10 * -((this.ball.position.cellX + (this.ball.ballSize / 2f) - holes.get(j).centre.cellX) / holeDistance) * stepMs / 1000 * gameView.screenLayout.layout.width * speedFactor;
                            this.ball.vector.y = this.ball.vector.y + 10 * -((this.ball.position.cellY + (this.ball.ballSize / 2f) - holes.get(j).centre.cellY) / holeDistance) * stepMs / 1000 * gameView.screenLayout.layout.width * speedFactor;
                        }
                        // isOnHole is set even when the distance is zero, so a ball resting
                        // exactly on a hole centre gets no tilt acceleration at all.
                        isOnHole = true;
                    }
                }
            }
            if (!isOnHole) {
                // Tilt acceleration is lastSpeedX layout widths per second squared, times
                // speedFactor. Example: lastSpeedX 0.5, width 1000, speedFactor 1 and a 1 ms step
                // add 0.5 px/s.
                this.ball.vector.x = this.ball.vector.x + lastSpeedX * stepMs / 1000 * gameView.screenLayout.layout.width * speedFactor;
                this.ball.vector.y = this.ball.vector.y + lastSpeedY * stepMs / 1000 * gameView.screenLayout.layout.width * speedFactor;
            }
        }
        // Position advances with the velocity just updated, so each step applies velocity first
        // and position second. The rounded cell values below are what collision tests and drawing
        // read.
        this.ball.position.x = this.ball.position.x + this.ball.vector.x * stepMs / 1000;
        this.ball.position.y = this.ball.position.y + this.ball.vector.y * stepMs / 1000;
        this.ball.position.cellX = Math.round(this.ball.position.x);
        this.ball.position.cellY = Math.round(this.ball.position.y);
        //mise à jour de la position de l'ombre de la bille
        shadow.position.x = ball.position.x;
        shadow.position.y = ball.position.y + ball.ballSize / 2f;
        shadow.position.cellX = Math.round(ball.position.x);
        shadow.position.cellY = Math.round(ball.position.y);
    }

    /**
     * This redraws the scene off-screen without the timer or overlays. It saves a quarter-size PNG
     * named after the level index (selectedLevel - 1). Example: 1920 x 1080 gives 480 x 270. If
     * writing fails, hasThumbnail and thumbnail are left unchanged.
     */
    public void saveThumbnail(RenderTarget rootCanvas, GameView gameView) {
        RenderTarget scaledBuffer = new RenderTarget();
        scaledBuffer.width = rootCanvas.width;
        scaledBuffer.height = rootCanvas.height;
        Bitmap bufferImage = Bitmap.createBitmap(scaledBuffer.width, scaledBuffer.height, Bitmap.Config.ARGB_8888);
        scaledBuffer.canvas = new Canvas(bufferImage);
        Paint p = new Paint();
        p.setColor(Color.argb(0, 0, 0, 0));
        scaledBuffer.canvas.drawRect(0, 0, scaledBuffer.width, scaledBuffer.height, p);
        // The layers are drawn in the same order as drawFrame, so a bonus already collected shows
        // its collected image in the thumbnail.
        scaledBuffer.canvas.drawBitmap(gameView.screenLayout.background, gameView.screenLayout.layout.offsetX + gameView.screenLayout.layout.width * 0.05f, gameView.screenLayout.layout.offsetY + gameView.screenLayout.layout.width * 0.05f, null);
        scaledBuffer.canvas.drawBitmap(goal.icon, goal.position.x, goal.position.y, null);
        if (holes.size() > 0) {
            for (int i = 0; i < holes.size(); i++) {
                scaledBuffer.canvas.drawBitmap(holes.get(i).dot, holes.get(i).position.cellX, holes.get(i).position.cellY, null);
            }
        }
        if (bonuses.size() > 0) {
            for (int i = 0; i < bonuses.size(); i++) {
                if (bonuses.get(i).collected) {
                    scaledBuffer.canvas.drawBitmap(bonuses.get(i).collectedImage, bonuses.get(i).position.cellX, bonuses.get(i).position.cellY, null);
                } else {
                    scaledBuffer.canvas.drawBitmap(bonuses.get(i).image, bonuses.get(i).position.cellX, bonuses.get(i).position.cellY, null);
                }
            }
        }
        if (shadows.size() > 0) {
            for (int i = 0; i < shadows.size(); i++) {
                scaledBuffer.canvas.drawBitmap(shadows.get(i).image, shadows.get(i).position.cellX, shadows.get(i).position.cellY, null);
            }
        }
        scaledBuffer.canvas.drawBitmap(shadow.image, shadow.position.x, shadow.position.y, null);
        scaledBuffer.canvas.drawBitmap(ball.ballImage, ball.position.x, ball.position.y, null);
        for (int i = 0; i < borders.size(); i++) {
            scaledBuffer.canvas.drawBitmap(borders.get(i).image, borders.get(i).position.x, borders.get(i).position.y, null);
        }
        Bitmap scaledImage = Bitmap.createScaledBitmap(bufferImage, bufferImage.getWidth() / 4, bufferImage.getHeight() / 4, true);
        FileOutputStream out = null;
        try {
            // The file name uses the 0-based level index: selectedLevel 3 writes bitmap2.png in
            // the app's files directory. FileOutputStream replaces any earlier file of that name.
            out = new FileOutputStream(gameView.getContext().getFilesDir() + File.separator + "bitmap" + String.valueOf(gameView.mapScreen.selectedLevel - 1) + ".png");
            scaledImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
            gameView.mapScreen.levels.get(gameView.mapScreen.selectedLevel - 1).hasThumbnail = true;
            // The in-memory thumbnail is a same-size scaled copy of the saved image. It is set
            // only after compress has returned.
            gameView.mapScreen.levels.get(gameView.mapScreen.selectedLevel - 1).thumbnail = Bitmap.createScaledBitmap(scaledImage, scaledImage.getWidth(), scaledImage.getHeight(), true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is drawn only after a win, once layoutScoreSheet has run. The label and value boxes come from
     * layoutScoreSheet.
     */
    public void drawScoreSheet(RenderTarget rootCanvas, GameView gameView, Context context) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(scoreSheet.dimensions.width / 20f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.argb(255, 0, 108, 0));
        p.setStrokeWidth(scoreSheet.dimensions.width / 100f);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        rootCanvas.canvas.drawRoundRect(scoreSheet.bounds, scoreSheet.dimensions.width / 40f, scoreSheet.dimensions.width / 40f, p);
        p.setColor(Color.argb(255, 0, 63, 0));
        p.setStyle(Paint.Style.STROKE);
        rootCanvas.canvas.drawRoundRect(scoreSheet.bounds, scoreSheet.dimensions.width / 40f, scoreSheet.dimensions.width / 40f, p);
        p.setColor(Color.argb(255, 0, 108, 0));
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        rootCanvas.canvas.drawRoundRect(levelLabelBox.bounds, scoreSheet.dimensions.width / 40f, scoreSheet.dimensions.width / 40f, p);
        p.setColor(Color.argb(255, 0, 63, 0));
        p.setStyle(Paint.Style.STROKE);
        rootCanvas.canvas.drawRoundRect(levelLabelBox.bounds, scoreSheet.dimensions.width / 40f, scoreSheet.dimensions.width / 40f, p);
        p.setTextSize(levelLabelBox.dimensions.width / 7f);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        String text;
        // The title is the level string resource, a space and the 1-based selectedLevel.
        text = context.getResources().getString(R.string.level) + " " + String.valueOf(gameView.mapScreen.selectedLevel);
        RectF textBounds = gameView.mapScreen.measureAlignedText(p, text, Math.round(levelLabelBox.bounds.right - levelLabelBox.bounds.left), Math.round(levelLabelBox.bounds.bottom - levelLabelBox.bounds.top), 1);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(text, textBounds.left + levelLabelBox.bounds.left, textBounds.bottom + levelLabelBox.bounds.top, p);
        p.setTextSize(timeLabelBox.dimensions.width / 5f);
        //décalage vertical permettant de centrer le texte dans chaque case
        float textOffset = ((p.getFontMetrics().top - p.getFontMetrics().bottom) / 4f);
        p.setStrokeWidth(timeLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(timeLabelBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // Labels pass mode 2 and values mode 3 to measureAlignedText. Only the returned left is
        // used; the y comes from the box middle and textOffset.
        textBounds = gameView.mapScreen.measureAlignedText(p, context.getResources().getString(R.string.Temps), Math.round(timeLabelBox.bounds.right - timeLabelBox.bounds.left), Math.round(timeLabelBox.bounds.bottom - timeLabelBox.bounds.top), 2);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(context.getResources().getString(R.string.Temps), textBounds.left + timeLabelBox.bounds.left, (timeLabelBox.bounds.top + timeLabelBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        String stringSeconds = String.valueOf(seconds);
        if (stringSeconds.length() < 2) {
            stringSeconds = "0" + stringSeconds;
        }
        // Example: 3 minutes and 7 seconds give 07, then 3:07, padded to 03:07, while 12:05 is
        // already five characters long.
        String timerText = String.valueOf(minutes) + ":" + stringSeconds;
        if (timerText.length() < 5) {
            timerText = "0" + timerText;
        }
        p.setTextSize(timeValueBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, timerText, Math.round(timeValueBox.bounds.right - timeValueBox.bounds.left), Math.round(timeValueBox.bounds.bottom - timeValueBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(timerText, textBounds.left + timeValueBox.bounds.left, (timeValueBox.bounds.top + timeValueBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(pointsLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(pointsLabelBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, context.getResources().getString(R.string.Points), Math.round(pointsLabelBox.bounds.right - pointsLabelBox.bounds.left), Math.round(pointsLabelBox.bounds.bottom - pointsLabelBox.bounds.top), 2);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(context.getResources().getString(R.string.Points), textBounds.left + pointsLabelBox.bounds.left, (pointsLabelBox.bounds.top + pointsLabelBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(pointsValueBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // NumberFormat uses the default locale, so the digit grouping follows the device. For
        // example, 15600 shows as 15,600 in an English locale.
        textBounds = gameView.mapScreen.measureAlignedText(p, NumberFormat.getNumberInstance().format(points), Math.round(pointsValueBox.bounds.right - pointsValueBox.bounds.left), Math.round(pointsValueBox.bounds.bottom - pointsValueBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(NumberFormat.getNumberInstance().format(points), textBounds.left + pointsValueBox.bounds.left, (pointsValueBox.bounds.top + pointsValueBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(bonusLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(bonusLabelBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, context.getResources().getString(R.string.Bonus), Math.round(bonusLabelBox.bounds.right - bonusLabelBox.bounds.left), Math.round(bonusLabelBox.bounds.bottom - bonusLabelBox.bounds.top), 2);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(context.getResources().getString(R.string.Bonus), textBounds.left + bonusLabelBox.bounds.left, (bonusLabelBox.bounds.top + bonusLabelBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(bonusValueBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, NumberFormat.getNumberInstance().format(bonusPoints), Math.round(bonusValueBox.bounds.right - bonusValueBox.bounds.left), Math.round(bonusValueBox.bounds.bottom - bonusValueBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(NumberFormat.getNumberInstance().format(bonusPoints), textBounds.left + bonusValueBox.bounds.left, (bonusValueBox.bounds.top + bonusValueBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(malusLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(malusLabelBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, context.getResources().getString(R.string.Malus), Math.round(malusLabelBox.bounds.right - malusLabelBox.bounds.left), Math.round(malusLabelBox.bounds.bottom - malusLabelBox.bounds.top), 2);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(context.getResources().getString(R.string.Malus), textBounds.left + malusLabelBox.bounds.left, (malusLabelBox.bounds.top + malusLabelBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(malusValueBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, NumberFormat.getNumberInstance().format(malusPoints), Math.round(malusValueBox.bounds.right - malusValueBox.bounds.left), Math.round(malusValueBox.bounds.bottom - malusValueBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(NumberFormat.getNumberInstance().format(malusPoints), textBounds.left + malusValueBox.bounds.left, (malusValueBox.bounds.top + malusValueBox.bounds.bottom) / 2f - textOffset, p);
        p.setColor(Color.argb(255, 0, 31, 0));
        // Each separator is drawn twice: a darker copy shifted right and down by half its height,
        // then the lighter bar on top of it.
        rootCanvas.canvas.drawRect(scoreSheet.bounds.left + separatorTop.bounds.left + separatorTop.dimensions.height / 2, separatorTop.bounds.top + separatorTop.dimensions.height / 2, scoreSheet.bounds.left + separatorTop.bounds.right + separatorTop.dimensions.height / 2, separatorTop.bounds.bottom + separatorTop.dimensions.height / 2, p);
        p.setColor(Color.argb(255, 0, 63, 0));
        rootCanvas.canvas.drawRect(scoreSheet.bounds.left + separatorTop.bounds.left, separatorTop.bounds.top, scoreSheet.bounds.left + separatorTop.bounds.right, separatorTop.bounds.bottom, p);
        p.setStrokeWidth(totalLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(totalLabelBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, context.getResources().getString(R.string.Total), Math.round(totalLabelBox.bounds.right - totalLabelBox.bounds.left), Math.round(totalLabelBox.bounds.bottom - totalLabelBox.bounds.top), 2);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(context.getResources().getString(R.string.Total), textBounds.left + totalLabelBox.bounds.left, (totalLabelBox.bounds.top + totalLabelBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(totalValueBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, NumberFormat.getNumberInstance().format(total), Math.round(totalValueBox.bounds.right - totalValueBox.bounds.left), Math.round(totalValueBox.bounds.bottom - totalValueBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(NumberFormat.getNumberInstance().format(total), textBounds.left + totalValueBox.bounds.left, (totalValueBox.bounds.top + totalValueBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(speedLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(speedLabelBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // speedMultiplier 1, 2 and 3 pick the Lent, Moyen and Rapide strings. Any other value,
        // including 4, picks Delirant.
        switch (speedMultiplier) {
            case 1:
                text = context.getResources().getString(R.string.Lent);
                break;
            case 2:
                text = context.getResources().getString(R.string.Moyen);
                break;
            case 3:
                text = context.getResources().getString(R.string.Rapide);
                break;
            default:
                text = context.getResources().getString(R.string.Delirant);
                break;
        }
        textBounds = gameView.mapScreen.measureAlignedText(p, text, Math.round(speedLabelBox.bounds.right - speedLabelBox.bounds.left), Math.round(speedLabelBox.bounds.bottom - speedLabelBox.bounds.top), 2);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(text, textBounds.left + speedLabelBox.bounds.left, (speedLabelBox.bounds.top + speedLabelBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(speedValueBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // The value column shows the multiplier itself, such as x3.
        textBounds = gameView.mapScreen.measureAlignedText(p, "x" + String.valueOf(speedMultiplier), Math.round(speedValueBox.bounds.right - speedValueBox.bounds.left), Math.round(speedValueBox.bounds.bottom - speedValueBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText("x" + String.valueOf(speedMultiplier), textBounds.left + speedValueBox.bounds.left, (speedValueBox.bounds.top + speedValueBox.bounds.bottom) / 2f - textOffset, p);
        // One life icon is always drawn, a second when ballsMultiplier < 3 and a third when
        // ballsMultiplier < 2. ballsMultiplier 3 shows one icon and 1 shows three.
        rootCanvas.canvas.drawBitmap(gameView.screenLayout.balls.image, lifeIconBox.bounds.left, (lifeIconBox.bounds.top + lifeIconBox.bounds.bottom) / 2 - gameView.screenLayout.balls.image.getHeight() / 2f, null);
        if (ballsMultiplier < 3)
            rootCanvas.canvas.drawBitmap(gameView.screenLayout.balls.image, lifeIconBox.bounds.left + 1.5f * gameView.screenLayout.balls.image.getWidth(), (lifeIconBox.bounds.top + lifeIconBox.bounds.bottom) / 2 - gameView.screenLayout.balls.image.getHeight() / 2f, null);
        if (ballsMultiplier < 2)
            rootCanvas.canvas.drawBitmap(gameView.screenLayout.balls.image, lifeIconBox.bounds.left + 3 * gameView.screenLayout.balls.image.getWidth(), (lifeIconBox.bounds.top + lifeIconBox.bounds.bottom) / 2 - gameView.screenLayout.balls.image.getHeight() / 2f, null);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(lifeValueBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, "x" + String.valueOf(ballsMultiplier), Math.round(lifeValueBox.bounds.right - lifeValueBox.bounds.left), Math.round(lifeValueBox.bounds.bottom - lifeValueBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText("x" + String.valueOf(ballsMultiplier), textBounds.left + lifeValueBox.bounds.left, (lifeValueBox.bounds.top + lifeValueBox.bounds.bottom) / 2f - textOffset, p);
        p.setColor(Color.argb(255, 0, 31, 0));
        rootCanvas.canvas.drawRect(scoreSheet.bounds.left + separatorBottom.bounds.left + separatorBottom.dimensions.height / 2, separatorBottom.bounds.top + separatorBottom.dimensions.height / 2, scoreSheet.bounds.left + separatorBottom.bounds.right + separatorBottom.dimensions.height / 2, separatorBottom.bounds.bottom + separatorBottom.dimensions.height / 2, p);
        p.setColor(Color.argb(255, 0, 63, 0));
        rootCanvas.canvas.drawRect(scoreSheet.bounds.left + separatorBottom.bounds.left, separatorBottom.bounds.top, scoreSheet.bounds.left + separatorBottom.bounds.right, separatorBottom.bounds.bottom, p);
        p.setStrokeWidth(scoreLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(scoreLabelBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, context.getResources().getString(R.string.Score), Math.round(scoreLabelBox.bounds.right - scoreLabelBox.bounds.left), Math.round(scoreLabelBox.bounds.bottom - scoreLabelBox.bounds.top), 2);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(context.getResources().getString(R.string.Score), textBounds.left + scoreLabelBox.bounds.left, (scoreLabelBox.bounds.top + scoreLabelBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(scoreValueBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, NumberFormat.getNumberInstance().format(score), Math.round(scoreValueBox.bounds.right - scoreValueBox.bounds.left), Math.round(scoreValueBox.bounds.bottom - scoreValueBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(NumberFormat.getNumberInstance().format(score), textBounds.left + scoreValueBox.bounds.left, (scoreValueBox.bounds.top + scoreValueBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(highScoreLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(highScoreLabelBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        text = context.getResources().getString(R.string.HighScore);
        textBounds = gameView.mapScreen.measureAlignedText(p, text, Math.round(highScoreLabelBox.bounds.right - highScoreLabelBox.bounds.left), Math.round(highScoreLabelBox.bounds.bottom - highScoreLabelBox.bounds.top), 2);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(text, textBounds.left + highScoreLabelBox.bounds.left, (highScoreLabelBox.bounds.top + highScoreLabelBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(highScoreValueBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // highScore holds the record from before this win. After a new best, the sheet therefore
        // shows the old record above the new-record line.
        text = NumberFormat.getNumberInstance().format(highScore);
        textBounds = gameView.mapScreen.measureAlignedText(p, text, Math.round(highScoreValueBox.bounds.right - highScoreValueBox.bounds.left), Math.round(highScoreValueBox.bounds.bottom - highScoreValueBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(text, textBounds.left + highScoreValueBox.bounds.left, (highScoreValueBox.bounds.top + highScoreValueBox.bounds.bottom) / 2f - textOffset, p);
        p.setStrokeWidth(newHighScoreBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(newHighScoreBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // diamondsGained is above zero only for a new record that crosses at least one thousand
        // mark. A better score that crosses none leaves it at 0, and a dash is shown instead.
        if (diamondsGained > 0) {
            textBounds = gameView.mapScreen.measureAlignedText(p, context.getResources().getString(R.string.NewHighScore), Math.round(newHighScoreBox.bounds.right - newHighScoreBox.bounds.left), Math.round(newHighScoreBox.bounds.bottom - newHighScoreBox.bounds.top), 2);
            p.setColor(Color.argb(255, 255, 255, 255));
            rootCanvas.canvas.drawText(context.getResources().getString(R.string.NewHighScore), textBounds.left + newHighScoreBox.bounds.left, (newHighScoreBox.bounds.top + newHighScoreBox.bounds.bottom) / 2f - textOffset, p);
        } else {
            textBounds = gameView.mapScreen.measureAlignedText(p, "-", Math.round(newHighScoreBox.bounds.right - newHighScoreBox.bounds.left), Math.round(newHighScoreBox.bounds.bottom - newHighScoreBox.bounds.top), 2);
            p.setColor(Color.argb(255, 255, 255, 255));
            rootCanvas.canvas.drawText("-", textBounds.left + newHighScoreBox.bounds.left, (newHighScoreBox.bounds.top + newHighScoreBox.bounds.bottom) / 2f - textOffset, p);
        }
        p.setStrokeWidth(levelLabelBox.dimensions.width / 400f);
        p.setStyle(Paint.Style.STROKE);
        // The small diamond icon is right-aligned in its box. The count is drawn 1.25 icon widths
        // further left than its right-aligned spot, so it sits before the icon.
        rootCanvas.canvas.drawBitmap(gameView.hud.diamondIconSmall, diamondsGainedBox.bounds.right - gameView.hud.diamondIconSmall.getWidth(), ((diamondsGainedBox.bounds.top + diamondsGainedBox.bounds.bottom) / 2) - gameView.hud.diamondIconSmall.getHeight() / 2f, null);
        p.setTextSize(diamondsGainedBox.dimensions.width / 5f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        textBounds = gameView.mapScreen.measureAlignedText(p, NumberFormat.getNumberInstance().format(diamondsGained), Math.round(diamondsGainedBox.bounds.right - diamondsGainedBox.bounds.left), Math.round(diamondsGainedBox.bounds.bottom - diamondsGainedBox.bounds.top), 3);
        p.setColor(Color.argb(255, 255, 255, 255));
        rootCanvas.canvas.drawText(NumberFormat.getNumberInstance().format(diamondsGained), textBounds.left + diamondsGainedBox.bounds.left - 1.25f * gameView.hud.diamondIconSmall.getWidth(), (diamondsGainedBox.bounds.top + diamondsGainedBox.bounds.bottom) / 2f - textOffset, p);
        p.setTextSize(scoreSheet.dimensions.width / 20f);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.argb(255, 0, 108, 0));
        p.setStrokeWidth(scoreSheet.dimensions.width / 100f);
        p.setAntiAlias(true);
        // The close button is drawn like the loss button, but in green, at the bounds
        // layoutScoreSheet computed.
        rootCanvas.canvas.drawCircle((scoreSheetCloseButton.bounds.left + scoreSheetCloseButton.bounds.right) / 2f, (scoreSheetCloseButton.bounds.top + scoreSheetCloseButton.bounds.bottom) / 2f, scoreSheetCloseButton.dimensions.width / 2f, p);
        p.setColor(Color.argb(255, 0, 63, 0));
        p.setStyle(Paint.Style.STROKE);
        rootCanvas.canvas.drawCircle((scoreSheetCloseButton.bounds.left + scoreSheetCloseButton.bounds.right) / 2f, (scoreSheetCloseButton.bounds.top + scoreSheetCloseButton.bounds.bottom) / 2f, scoreSheetCloseButton.dimensions.width / 2f, p);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.argb(255, 255, 255, 255));
        p.setStrokeWidth(scoreSheetCloseButton.dimensions.width / 10f);
        rootCanvas.canvas.drawLine((scoreSheetCloseButton.bounds.left + scoreSheetCloseButton.bounds.right) / 2f - scoreSheetCloseButton.dimensions.width / 4f, (scoreSheetCloseButton.bounds.top + scoreSheetCloseButton.bounds.bottom) / 2f - scoreSheetCloseButton.dimensions.height / 4f, (scoreSheetCloseButton.bounds.left + scoreSheetCloseButton.bounds.right) / 2f + scoreSheetCloseButton.dimensions.width / 4f, (scoreSheetCloseButton.bounds.top + scoreSheetCloseButton.bounds.bottom) / 2f + scoreSheetCloseButton.dimensions.height / 4f, p);
        rootCanvas.canvas.drawLine((scoreSheetCloseButton.bounds.left + scoreSheetCloseButton.bounds.right) / 2f + scoreSheetCloseButton.dimensions.width / 4f, (scoreSheetCloseButton.bounds.top + scoreSheetCloseButton.bounds.bottom) / 2f - scoreSheetCloseButton.dimensions.height / 4f, (scoreSheetCloseButton.bounds.left + scoreSheetCloseButton.bounds.right) / 2f - scoreSheetCloseButton.dimensions.width / 4f, (scoreSheetCloseButton.bounds.top + scoreSheetCloseButton.bounds.bottom) / 2f + scoreSheetCloseButton.dimensions.height / 4f, p);
    }

    /**
     * Places the goal by the same ref anchors as parseHole. The offset uses goal.size as it stands
     * after goal.initIcon ran in loadLevel.
     */
    public void parseTarget(XmlPullParser parser, GameView gameView) {
        int ref = 0;
        for (int a = 0, max = parser.getAttributeCount(); a < max; a++) {
            String name = parser.getAttributeName(a);
            String value = parser.getAttributeValue(a);
            switch (name) {
                case "ref":
                    ref = Integer.valueOf(value);
                    break;
                case "posX":
                    if (ref == 1 | ref == 4 | ref == 8) {
                        goal.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX;
                        goal.position.cellX = Math.round(goal.position.x);
                    } else if (ref == 5 | ref == 7 | ref == 9) {
                        goal.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX - goal.size / 2f;
                        goal.position.cellX = Math.round(goal.position.x);
                    } else if (ref == 2 | ref == 3 | ref == 6) {
                        goal.position.x = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetX - goal.size;
                        goal.position.cellX = Math.round(goal.position.x);
                    }
                    break;
                case "posY":
                    if (ref == 1 | ref == 2 | ref == 5) {
                        goal.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY;
                        goal.position.cellY = Math.round(goal.position.y);
                    } else if (ref == 6 | ref == 8 | ref == 9) {
                        goal.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY - goal.size / 2f;
                        goal.position.cellY = Math.round(goal.position.y);
                    } else if (ref == 3 | ref == 4 | ref == 7) {
                        goal.position.y = Float.valueOf(value) * gameView.screenLayout.layout.width + gameView.screenLayout.layout.offsetY - goal.size;
                        goal.position.cellY = Math.round(goal.position.y);
                    }
                    break;
            }
        }
        // centre is the goal centre, read by moveBall and checkGoal.
        goal.centre.x = goal.position.x + goal.size / 2f;
        goal.centre.y = goal.position.y + goal.size / 2f;
        goal.centre.cellX = Math.round(goal.centre.x);
        goal.centre.cellY = Math.round(goal.centre.y);
    }

    /**
     * For each solid wall overlapping the ball's box, four signed values measure how far each wall
     * edge reaches into the ball relative to its centre, and the largest picks the side hit. That
     * axis is stepped back by one step of the current velocity, and its velocity is turned to
     * point away from the wall and scaled by bounceDamping. The step back runs before the bounce,
     * so it uses the velocity that caused the overlap.
     */
    public void collideWithBorders(long stepMs, GameView gameView) {
        for (int d = 0; d < borders.size(); d++) {
            // The overlap test uses the rounded ball position and ballSize as a square box. The
            // comparisons are strict, so a ball only touching an edge does not collide. Only
            // borders whose "collision" attribute set solid take part. Borders without it are
            // still drawn.
            if (borders.get(d).position.x < ball.position.cellX + ball.ballSize && borders.get(d).position.x + borders.get(d).extent.width > ball.position.cellX && borders.get(d).position.y < ball.position.cellY + ball.ballSize && borders.get(d).position.y + borders.get(d).extent.height > ball.position.cellY && borders.get(d).solid) {
                //distances signées entre chaque côté de la bordure et le centre de la bille, afin de déterminer le côté touché
                float top = Math.max((borders.get(d).position.y - ball.position.cellY), 0) - ball.ballSize / 2f;
                float right = Math.min((borders.get(d).position.x + borders.get(d).extent.width - (ball.position.cellX + ball.ballSize)), 0) + ball.ballSize / 2f;
                float bottom = Math.min((borders.get(d).position.y + borders.get(d).extent.height - (ball.position.cellY + ball.ballSize)), 0) + ball.ballSize / 2f;
                float left = Math.max((borders.get(d).position.x - ball.position.cellX), 0) - ball.ballSize / 2f;
                // When the largest value belongs to both a horizontal side and a vertical side,
                // every branch below is excluded and this wall has no effect for this step.
                float max = Math.max(Math.max(Math.max(-bottom, top), -right), left);
                if (!(max == left | max == -right) & (bottom < 0 | top > 0) & (max == top | max == -bottom)) {
                    ball.position.y = ball.position.y - ball.vector.y * stepMs / 1000;
                    ball.position.cellY = Math.round(ball.position.y);
                }
                if (!(max == top | max == -bottom) & (right < 0 | left > 0) & (max == left | max == -right)) {
                    ball.position.x = ball.position.x - ball.vector.x * stepMs / 1000;
                    ball.position.cellX = Math.round(ball.position.x);
                }
                if (!(max == left | max == -right) & (bottom < 0 & max == -bottom)) {
                    // A bottom hit sends the ball down (positive y) and a top hit sends it up. The
                    // left and right branches do the same on x.
                    ball.vector.y = Math.abs(ball.vector.y) * bounceDamping;
                }
                if (!(max == left | max == -right) & (top > 0 & max == top)) {
                    ball.vector.y = -Math.abs(ball.vector.y) * bounceDamping;
                }
                if (!(max == top | max == -bottom) & (right < 0 & max == -right)) {
                    ball.vector.x = Math.abs(ball.vector.x) * bounceDamping;
                }
                if (!(max == top | max == -bottom) & (left > 0 & max == left)) {
                    ball.vector.x = -Math.abs(ball.vector.x) * bounceDamping;
                }
            }
        }
        // The shadow is re-synced after the loop, so it follows the stepped-back ball.
        shadow.position.x = ball.position.x;
        shadow.position.y = ball.position.y + ball.ballSize / 2f;
        shadow.position.cellX = Math.round(ball.position.x);
        shadow.position.cellY = Math.round(ball.position.y);
    }

    /**
     * The goal is reached only when the ball lies wholly inside the goal circle: centre distance <
     * (goal.size - ballSize) / 2. Example: goal 60, ball 20 means closer than 20 px to
     * centre.
     */
    public void checkGoal(GameView gameView) {
        // Unlike moveBall, this test uses the unrounded position and the unrounded goal centre.
        float centreX = this.ball.position.x + this.ball.ballSize / 2f;
        float centreY = this.ball.position.y + this.ball.ballSize / 2f;
        float goalDistance = (float) Math.sqrt(((centreX - goal.centre.x) * (centreX - goal.centre.x) + (centreY - goal.centre.y) * (centreY - goal.centre.y)));
        if (goalDistance < ((goal.size - this.ball.ballSize) / 2f)) {
            gameView.levelComplete = true;
            endGame(true, gameView);
        }
    }

    /**
     * A hole captures the ball only when the ball lies wholly inside it: centre distance below
     * (diameter - ballSize) / 2. Example: a 60 px hole and a 20 px ball mean closer than 20 px.
     * With a spare ball left, one is spent and the ball returns to its start; with none left, the
     * game ends as a loss.
     */
    public void collideWithHoles(GameView gameView) {
        float centreX = this.ball.position.x + (this.ball.ballSize / 2f);
        float centreY = this.ball.position.y + (this.ball.ballSize / 2f);
        if (holes.size() > 0) {
            for (int h = 0; h < holes.size(); h++) {
                float holeDistance = (float) Math.sqrt(((centreX - holes.get(h).centre.x) * (centreX - holes.get(h).centre.x) + (centreY - holes.get(h).centre.y) * (centreY - holes.get(h).centre.y)));
                if (holeDistance < ((holes.get(h).diameter - this.ball.ballSize) / 2f)) {
                    if (this.extraBalls.count > 0) {
                        this.extraBalls.count--;
                        resetBall();
                        // The centre is recomputed from the start position, so later holes in the
                        // loop test where the ball now is, not where it fell in.
                        centreX = this.ball.position.x + (this.ball.ballSize / 2f);
                        centreY = this.ball.position.y + (this.ball.ballSize / 2f);
                    } else {
                        gameView.failed = true;
                        endGame(false, gameView);
                    }
                }
            }
        }
    }

    /**
     * Subtracted from elapsedTime in the timer and score formulas. loadLevel sets it to 0 and
     * parseLevel resets elapsedTime, so both count from the load.
     */
    public long startTime = 0;
    /**
     * Text size is a thirtieth of the canvas width. The text is measured with mode 3 in a box that
     * reaches 95% of the layout width past offsetX and is 5% of the layout width high. Its
     * baseline is placed in a band of that height that ends at offsetY.
     */
    public void drawTimer(RenderTarget rootCanvas, GameView gameView) {
        Paint p = new Paint();
        String stringSeconds = String.valueOf(seconds);
        if (stringSeconds.length() < 2) {
            stringSeconds = "0" + stringSeconds;
        }
        String timerText = String.valueOf(minutes) + ":" + stringSeconds;
        if (timerText.length() < 5) {
            timerText = "0" + timerText;
        }
        p.setTextSize(rootCanvas.width / 30f);
        p.setStrokeWidth(1);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.argb(255, 255, 255, 255));
        textBounds = gameView.mapScreen.measureAlignedText(p, timerText, Math.round(gameView.screenLayout.layout.offsetX + 0.95f * gameView.screenLayout.layout.width), Math.round(0.05f * gameView.screenLayout.layout.width), 3);
        rootCanvas.canvas.drawText(timerText, textBounds.left, gameView.screenLayout.layout.offsetY - Math.round(0.05f * gameView.screenLayout.layout.width) + textBounds.bottom, p);
    }

    /**
     * Round bonuses (types 1 and 2) count when the ball centre is strictly inside their circle.
     * Rectangular ones (types 3 and 4) count when the centre is inside their box or on its edge.
     * Collection only sets collected, so touching a bonus again changes nothing, and the points
     * are added up later by finishLevel.
     */
    public void checkBonuses(GameView gameView) {
        float centreX = this.ball.position.x + this.ball.ballSize / 2f;
        float centreY = this.ball.position.y + this.ball.ballSize / 2f;
        if (bonuses.size() > 0) {
            for (int h = 0; h < bonuses.size(); h++) {
                if (bonuses.get(h).type == 1 || bonuses.get(h).type == 2) {
                    float bonusDistance = (float) Math.sqrt(((centreX - bonuses.get(h).centre.x) * (centreX - bonuses.get(h).centre.x) + (centreY - bonuses.get(h).centre.y) * (centreY - bonuses.get(h).centre.y)));
                    if (bonusDistance < (bonuses.get(h).diameter / 2f)) {
                        bonuses.get(h).collected = true;
                    }
                } else if (bonuses.get(h).type == 3 || bonuses.get(h).type == 4) {
                    if (centreX >= bonuses.get(h).position.x & centreX <= bonuses.get(h).position.x + bonuses.get(h).size.width) {
                        if (centreY >= bonuses.get(h).position.y & centreY <= bonuses.get(h).position.y + bonuses.get(h).size.height) {
                            bonuses.get(h).collected = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one spare-ball icon per extraBalls.count, left to right from extraBalls.position, 1.5
     * small ball sizes apart. Example: count 3 and sizeSmall 20 put icons at x, x + 30 and x + 60.
     * A count of 0 draws nothing.
     */
    public void drawLives(RenderTarget rootCanvas, GameView gameView) {
        if (extraBalls.count > 0) {
            float left = extraBalls.position.x;
            for (int i = 1; i <= extraBalls.count; i++) {
                rootCanvas.canvas.drawBitmap(extraBalls.image, left, extraBalls.position.y, null);
                left = left + 1.5f * gameView.screenLayout.ballSizes.sizeSmall;
            }
        }
    }

    /**
     * A tap counts only if it goes down and comes up on the button. A press on gameOverButton is
     * armed only after a loss, and a press on scoreSheetCloseButton only after a win. A release elsewhere
     * leaves touchStarted set, so a later release on the button still triggers.
     */
    public void onTouchEvent(MotionEvent event, GameView gameView, InterstitialAd interstitial) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN & gameView.failed){
            if (((event.getX() >= gameOverButton.bounds.left) & (event.getX() <= gameOverButton.bounds.right)) & ((event.getY() >= gameOverButton.bounds.top) & (event.getY() <= gameOverButton.bounds.bottom)))
                touchStarted = true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN & gameView.levelComplete){
            if (((event.getX() >= scoreSheetCloseButton.bounds.left) & (event.getX() <= scoreSheetCloseButton.bounds.right)) & ((event.getY() >= scoreSheetCloseButton.bounds.top) & (event.getY() <= scoreSheetCloseButton.bounds.bottom)))
                touchStarted = true;
        }
        // On release, the loss button is tested in both end states and the close button only after
        // a win. A hit disarms touchStarted before leaving the level.
        if (event.getActionMasked() == MotionEvent.ACTION_UP & (gameView.levelComplete | gameView.failed) & touchStarted ){
            if (((event.getX() >= gameOverButton.bounds.left) & (event.getX() <= gameOverButton.bounds.right)) & ((event.getY() >= gameOverButton.bounds.top) & (event.getY() <= gameOverButton.bounds.bottom))) {
                touchStarted = false;
                leaveLevel(gameView, interstitial);
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP & (gameView.levelComplete)& touchStarted ){
            if (((event.getX() >= scoreSheetCloseButton.bounds.left) & (event.getX() <= scoreSheetCloseButton.bounds.right)) & ((event.getY() >= scoreSheetCloseButton.bounds.top) & (event.getY() <= scoreSheetCloseButton.bounds.bottom))) {
                touchStarted = false;
                leaveLevel(gameView, interstitial);
            }
        }
    }

    /**
     * Progress is saved on every tap. Leaving an ended game returns to the level list. It also
     * clears gameOverLaidOut and scoreSheetLaidOut, so both overlays are laid out again on the next end.
     */
    public void leaveLevel(GameView gameView, InterstitialAd interstitial) {
        // An interstitial is shown only when automatic ads are enabled and one is loaded. adLoaded
        // is cleared before showing it and adReward is set to 1.
        if (gameView.mapScreen.autoAdEnabled & gameView.mapScreen.adLoaded) {
            gameView.adReward = 1;
            gameView.mapScreen.adLoaded = false;
            interstitial.show();
        }
        if (gameView.gameEnded) {
            gameView.playing = false;
            gameView.mapShowing = true;
            gameView.levelDialogShown = false;
            gameView.mazeBuilt = false;
            gameView.gameOverLaidOut = false;
            gameView.scoreSheetLaidOut = false;
            pendingStart = false;
        } else {
            // Leaving a game that is still in progress only sets pendingStart and leaves the
            // GameView flags unchanged.
            pendingStart = true;
        }
        gameView.mapScreen.saveProgression(gameView);
        // The play button is deselected whether or not the game had ended.
        gameView.mapScreen.playButton.selected = false;
    }

    /**
     * Lays out the win panel and its ten label/value rows from the canvas size. The panel is 60%
     * of the canvas in each dimension, centred horizontally, with its bottom at 81.5% of the
     * canvas height, and the level title straddles its top edge. Labels use a column 35% of the
     * panel wide starting 10% in; values use a column of the same width ending 90% in.
     */
    public void layoutScoreSheet(RenderTarget rootCanvas, GameView gameView) {
        scoreSheet.dimensions.width = Math.round(rootCanvas.width * 0.6f);
        scoreSheet.dimensions.height = Math.round(rootCanvas.height * 0.6f);
        scoreSheet.bounds.left = (rootCanvas.width - scoreSheet.dimensions.width) / 2;
        scoreSheet.bounds.right = scoreSheet.bounds.left + scoreSheet.dimensions.width;
        scoreSheet.bounds.bottom = rootCanvas.height * 0.815f;
        scoreSheet.bounds.top = scoreSheet.bounds.bottom - scoreSheet.dimensions.height;
        levelLabelBox.dimensions.width = scoreSheet.dimensions.width / 2;
        levelLabelBox.dimensions.height = scoreSheet.dimensions.height / 10;
        levelLabelBox.bounds.left = (scoreSheet.dimensions.width - levelLabelBox.dimensions.width) / 2 + scoreSheet.bounds.left;
        levelLabelBox.bounds.right = levelLabelBox.bounds.left + levelLabelBox.dimensions.width;
        levelLabelBox.bounds.top = scoreSheet.bounds.top - levelLabelBox.dimensions.height / 2;
        levelLabelBox.bounds.bottom = levelLabelBox.bounds.top + levelLabelBox.dimensions.height;
        //répartition de la hauteur restante du panneau entre les lignes du tableau des scores
        float freeHeight = scoreSheet.bounds.bottom - levelLabelBox.bounds.bottom;
        // The space under the title is split into ten rows of rowHeight, two separators each worth
        // 0.15 rowHeight (their height plus the half-height gap after them), and 13 gaps, of which
        // 12 are used. Example: freeHeight 500 gives rowHeight 40 and rowGap round(88 / 13) = 7,
        // so 496 px are used.
        int rowHeight = Math.round(0.8f * freeHeight / 10f);
        int columnWidth = Math.round(0.35f * scoreSheet.dimensions.width);
        int rowGap = Math.round((freeHeight - 10.3f * rowHeight) / 13f);
        timeLabelBox.dimensions.width = columnWidth;
        timeLabelBox.dimensions.height = rowHeight;
        timeLabelBox.bounds.left = scoreSheet.bounds.left + scoreSheet.dimensions.width * 0.1f;
        timeLabelBox.bounds.right = timeLabelBox.bounds.left + timeLabelBox.dimensions.width;
        timeLabelBox.bounds.top = levelLabelBox.bounds.bottom + rowGap;
        timeLabelBox.bounds.bottom = timeLabelBox.bounds.top + timeLabelBox.dimensions.height;
        timeValueBox.dimensions.width = columnWidth;
        timeValueBox.dimensions.height = rowHeight;
        timeValueBox.bounds.right = scoreSheet.bounds.left + 0.9f * scoreSheet.dimensions.width;
        timeValueBox.bounds.left = timeValueBox.bounds.right - timeValueBox.dimensions.width;
        timeValueBox.bounds.top = timeLabelBox.bounds.top;
        timeValueBox.bounds.bottom = timeLabelBox.bounds.bottom;
        pointsLabelBox.dimensions.width = columnWidth;
        pointsLabelBox.dimensions.height = rowHeight;
        pointsLabelBox.bounds.left = timeLabelBox.bounds.left;
        pointsLabelBox.bounds.right = timeLabelBox.bounds.right;
        pointsLabelBox.bounds.top = timeLabelBox.bounds.bottom + rowGap;
        pointsLabelBox.bounds.bottom = pointsLabelBox.bounds.top + pointsLabelBox.dimensions.height;
        pointsValueBox.dimensions.width = columnWidth;
        pointsValueBox.dimensions.height = rowHeight;
        pointsValueBox.bounds.right = timeValueBox.bounds.right;
        pointsValueBox.bounds.left = timeValueBox.bounds.left;
        pointsValueBox.bounds.top = pointsLabelBox.bounds.top;
        pointsValueBox.bounds.bottom = pointsLabelBox.bounds.bottom;
        bonusLabelBox.dimensions.width = columnWidth;
        bonusLabelBox.dimensions.height = rowHeight;
        bonusLabelBox.bounds.left = pointsLabelBox.bounds.left;
        bonusLabelBox.bounds.right = pointsLabelBox.bounds.right;
        bonusLabelBox.bounds.top = pointsLabelBox.bounds.bottom + rowGap;
        bonusLabelBox.bounds.bottom = bonusLabelBox.bounds.top + bonusLabelBox.dimensions.height;
        bonusValueBox.dimensions.width = columnWidth;
        bonusValueBox.dimensions.height = rowHeight;
        bonusValueBox.bounds.right = pointsValueBox.bounds.right;
        bonusValueBox.bounds.left = pointsValueBox.bounds.left;
        bonusValueBox.bounds.top = bonusLabelBox.bounds.top;
        bonusValueBox.bounds.bottom = bonusLabelBox.bounds.bottom;
        malusLabelBox.dimensions.width = columnWidth;
        malusLabelBox.dimensions.height = rowHeight;
        malusLabelBox.bounds.left = bonusLabelBox.bounds.left;
        malusLabelBox.bounds.right = bonusLabelBox.bounds.right;
        malusLabelBox.bounds.top = bonusLabelBox.bounds.bottom + rowGap;
        malusLabelBox.bounds.bottom = malusLabelBox.bounds.top + malusLabelBox.dimensions.height;
        malusValueBox.dimensions.width = columnWidth;
        malusValueBox.dimensions.height = rowHeight;
        malusValueBox.bounds.right = bonusValueBox.bounds.right;
        malusValueBox.bounds.left = bonusValueBox.bounds.left;
        malusValueBox.bounds.top = malusLabelBox.bounds.top;
        malusValueBox.bounds.bottom = malusLabelBox.bounds.bottom;
        separatorTop.dimensions.width = Math.round(scoreSheet.dimensions.width * 0.8f);
        separatorTop.dimensions.height = rowHeight / 10;
        // The separators' left and right are relative to the panel, while their top and bottom are
        // absolute. drawScoreSheet adds scoreSheet.bounds.left when drawing them.
        separatorTop.bounds.left = Math.round(scoreSheet.dimensions.width * 0.1f);
        separatorTop.bounds.right = separatorTop.bounds.left + separatorTop.dimensions.width;
        separatorTop.bounds.top = malusValueBox.bounds.bottom + rowGap;
        separatorTop.bounds.bottom = separatorTop.bounds.top + separatorTop.dimensions.height;
        totalLabelBox.dimensions.width = columnWidth;
        totalLabelBox.dimensions.height = rowHeight;
        totalLabelBox.bounds.left = malusLabelBox.bounds.left;
        totalLabelBox.bounds.right = malusLabelBox.bounds.right;
        // The row after a separator starts an extra half separator height lower, which leaves room
        // for the shadow copy that drawScoreSheet paints below the bar.
        totalLabelBox.bounds.top = separatorTop.bounds.bottom + separatorTop.dimensions.height / 2 + rowGap;
        totalLabelBox.bounds.bottom = totalLabelBox.bounds.top + totalLabelBox.dimensions.height;
        totalValueBox.dimensions.width = columnWidth;
        totalValueBox.dimensions.height = rowHeight;
        totalValueBox.bounds.right = malusValueBox.bounds.right;
        totalValueBox.bounds.left = malusValueBox.bounds.left;
        totalValueBox.bounds.top = totalLabelBox.bounds.top;
        totalValueBox.bounds.bottom = totalLabelBox.bounds.bottom;
        speedLabelBox.dimensions.width = columnWidth;
        speedLabelBox.dimensions.height = rowHeight;
        speedLabelBox.bounds.left = totalLabelBox.bounds.left;
        speedLabelBox.bounds.right = totalLabelBox.bounds.right;
        speedLabelBox.bounds.top = totalLabelBox.bounds.bottom + rowGap;
        speedLabelBox.bounds.bottom = speedLabelBox.bounds.top + speedLabelBox.dimensions.height;
        speedValueBox.dimensions.width = columnWidth;
        speedValueBox.dimensions.height = rowHeight;
        speedValueBox.bounds.right = totalValueBox.bounds.right;
        speedValueBox.bounds.left = totalValueBox.bounds.left;
        speedValueBox.bounds.top = speedLabelBox.bounds.top;
        speedValueBox.bounds.bottom = speedLabelBox.bounds.bottom;
        lifeIconBox.dimensions.width = columnWidth;
        lifeIconBox.dimensions.height = rowHeight;
        lifeIconBox.bounds.left = speedLabelBox.bounds.left;
        lifeIconBox.bounds.right = speedLabelBox.bounds.right;
        lifeIconBox.bounds.top = speedLabelBox.bounds.bottom + rowGap;
        lifeIconBox.bounds.bottom = lifeIconBox.bounds.top + lifeIconBox.dimensions.height;
        lifeValueBox.dimensions.width = columnWidth;
        lifeValueBox.dimensions.height = rowHeight;
        lifeValueBox.bounds.right = speedValueBox.bounds.right;
        lifeValueBox.bounds.left = speedValueBox.bounds.left;
        lifeValueBox.bounds.top = lifeIconBox.bounds.top;
        lifeValueBox.bounds.bottom = lifeIconBox.bounds.bottom;
        separatorBottom.dimensions.width = Math.round(scoreSheet.dimensions.width * 0.8f);
        separatorBottom.dimensions.height = rowHeight / 10;
        separatorBottom.bounds.left = Math.round(scoreSheet.dimensions.width * 0.1f);
        separatorBottom.bounds.right = separatorBottom.bounds.left + separatorBottom.dimensions.width;
        separatorBottom.bounds.top = lifeValueBox.bounds.bottom + rowGap;
        separatorBottom.bounds.bottom = separatorBottom.bounds.top + separatorBottom.dimensions.height;
        scoreLabelBox.dimensions.width = columnWidth;
        scoreLabelBox.dimensions.height = rowHeight;
        scoreLabelBox.bounds.left = lifeIconBox.bounds.left;
        scoreLabelBox.bounds.right = lifeIconBox.bounds.right;
        scoreLabelBox.bounds.top = separatorBottom.bounds.bottom + separatorBottom.dimensions.height / 2 + rowGap;
        scoreLabelBox.bounds.bottom = scoreLabelBox.bounds.top + scoreLabelBox.dimensions.height;
        scoreValueBox.dimensions.width = columnWidth;
        scoreValueBox.dimensions.height = rowHeight;
        scoreValueBox.bounds.right = lifeValueBox.bounds.right;
        scoreValueBox.bounds.left = lifeValueBox.bounds.left;
        scoreValueBox.bounds.top = scoreLabelBox.bounds.top;
        scoreValueBox.bounds.bottom = scoreLabelBox.bounds.bottom;
        highScoreLabelBox.dimensions.width = columnWidth;
        highScoreLabelBox.dimensions.height = rowHeight;
        highScoreLabelBox.bounds.left = scoreLabelBox.bounds.left;
        highScoreLabelBox.bounds.right = scoreLabelBox.bounds.right;
        highScoreLabelBox.bounds.top = scoreLabelBox.bounds.bottom + rowGap;
        highScoreLabelBox.bounds.bottom = highScoreLabelBox.bounds.top + highScoreLabelBox.dimensions.height;
        highScoreValueBox.dimensions.width = columnWidth;
        highScoreValueBox.dimensions.height = rowHeight;
        highScoreValueBox.bounds.right = scoreValueBox.bounds.right;
        highScoreValueBox.bounds.left = scoreValueBox.bounds.left;
        highScoreValueBox.bounds.top = highScoreLabelBox.bounds.top;
        highScoreValueBox.bounds.bottom = highScoreLabelBox.bounds.bottom;
        newHighScoreBox.dimensions.width = columnWidth;
        newHighScoreBox.dimensions.height = rowHeight;
        newHighScoreBox.bounds.left = highScoreLabelBox.bounds.left;
        newHighScoreBox.bounds.right = highScoreLabelBox.bounds.right;
        newHighScoreBox.bounds.top = rowGap + highScoreLabelBox.bounds.bottom;
        newHighScoreBox.bounds.bottom = newHighScoreBox.bounds.top + newHighScoreBox.dimensions.height;
        diamondsGainedBox.dimensions.width = columnWidth;
        diamondsGainedBox.dimensions.height = rowHeight;
        diamondsGainedBox.bounds.right = highScoreValueBox.bounds.right;
        diamondsGainedBox.bounds.left = highScoreValueBox.bounds.left;
        diamondsGainedBox.bounds.top = newHighScoreBox.bounds.top;
        diamondsGainedBox.bounds.bottom = newHighScoreBox.bounds.bottom;
        scoreSheetCloseButton.dimensions.width = Math.round(scoreSheet.dimensions.width * 0.15f);
        scoreSheetCloseButton.dimensions.height = scoreSheetCloseButton.dimensions.width;
        // The close button is placed on the panel's top-right corner the same way as the
        // game-over button.
        scoreSheetCloseButton.bounds.left = scoreSheet.bounds.right - scoreSheetCloseButton.dimensions.width / 2 - scoreSheetCloseButton.dimensions.width / 6;
        scoreSheetCloseButton.bounds.right = scoreSheetCloseButton.bounds.left + scoreSheetCloseButton.dimensions.width;
        scoreSheetCloseButton.bounds.top = scoreSheet.bounds.top - scoreSheetCloseButton.dimensions.height / 2 + scoreSheetCloseButton.dimensions.height / 6;
        scoreSheetCloseButton.bounds.bottom = scoreSheetCloseButton.bounds.top + scoreSheetCloseButton.dimensions.height;
        // drawFrame draws the win panel only once this flag is set. leaveLevel clears it.
        gameView.scoreSheetLaidOut = true;
    }

    /**
     * Draws one frame onto the surface. It paints a black fill, then the maze layers back to front
     * with the walls last, then the timer, the spare balls and any end panel that has been laid
     * out. The ball and its shadow are hidden after a loss. The canvas is posted before the
     * thumbnail is made, so the first frame appears before the thumbnail work starts.
     */
    public void drawFrame(RenderTarget rootCanvas, GameView gameView, Context context) {
        //attente d'une surface valide avant de dessiner
        while (!rootCanvas.holder.getSurface().isValid()) {
        }
        // lockCanvas is paired with unlockCanvasAndPost at the end of the method, and every draw
        // in between goes to this canvas.
        rootCanvas.canvas = rootCanvas.holder.lockCanvas();
        Paint p = new Paint();
        p.setColor(Color.rgb(0, 0, 0));
        rootCanvas.canvas.drawRect(0, 0, rootCanvas.width, rootCanvas.height, p);
        // The background is inset by 5% of the layout width on both axes.
        rootCanvas.canvas.drawBitmap(gameView.screenLayout.background, gameView.screenLayout.layout.offsetX + gameView.screenLayout.layout.width * 0.05f, gameView.screenLayout.layout.offsetY + gameView.screenLayout.layout.width * 0.05f, null);
        rootCanvas.canvas.drawBitmap(goal.icon, goal.position.x, goal.position.y, null);
        if (holes.size() > 0) {
            for (int i = 0; i < holes.size(); i++) {
                rootCanvas.canvas.drawBitmap(holes.get(i).dot, holes.get(i).position.cellX, holes.get(i).position.cellY, null);
            }
        }
        if (bonuses.size() > 0) {
            for (int i = 0; i < bonuses.size(); i++) {
                if (bonuses.get(i).collected) {
                    rootCanvas.canvas.drawBitmap(bonuses.get(i).collectedImage, bonuses.get(i).position.cellX, bonuses.get(i).position.cellY, null);
                } else {
                    rootCanvas.canvas.drawBitmap(bonuses.get(i).image, bonuses.get(i).position.cellX, bonuses.get(i).position.cellY, null);
                }
            }
        }
        if (shadows.size() > 0) {
            for (int i = 0; i < shadows.size(); i++) {
                rootCanvas.canvas.drawBitmap(shadows.get(i).image, shadows.get(i).position.cellX, shadows.get(i).position.cellY, null);
            }
        }
        if (!gameView.failed) {
            rootCanvas.canvas.drawBitmap(shadow.image, shadow.position.x, shadow.position.y, null);
        }
        if (!gameView.failed) {
            rootCanvas.canvas.drawBitmap(ball.ballImage, ball.position.x, ball.position.y, null);
        }
        for (int i = 0; i < borders.size(); i++) {
            rootCanvas.canvas.drawBitmap(borders.get(i).image, borders.get(i).position.x, borders.get(i).position.y, null);
        }
        drawTimer(rootCanvas, gameView);
        drawLives(rootCanvas, gameView);
        // Each overlay needs both its layout flag and its outcome flag. A frame drawn before
        // layoutGameOver or layoutScoreSheet has run shows only the maze.
        if (gameView.gameOverLaidOut & gameView.failed) {
            drawGameOver(rootCanvas, gameView);
        }
        if (gameView.scoreSheetLaidOut & gameView.levelComplete) {
            drawScoreSheet(rootCanvas, gameView, context);
        }
        rootCanvas.holder.unlockCanvasAndPost(rootCanvas.canvas);
        //capture d'une miniature du niveau lors du premier affichage
        if (!thumbnailSaved) {
            // thumbnailSaved is cleared by loadLevel, so each level load writes its thumbnail once,
            // after its first frame.
            thumbnailSaved = true;
            saveThumbnail(rootCanvas, gameView);
        }
    }

    /**
     * Rebuilds shadows from the current borders. Each type 5 wall with hasShadow gets a strip as
     * wide as the wall and 2.5% of the layout width high, placed just below its bottom edge. Walls
     * of other types get no strip, even when hasShadow is set.
     */
    public void createBorderShadows(GameView gameView) {
        shadows.clear();
        if (borders.size() > 0) {
            for (int i = 0; i < borders.size(); i++) {
                if (borders.get(i).hasShadow) {
                    Sprite borderShadow = new Sprite();
                    //seules les bordures rectangulaires projettent une ombre, sous leur bord inférieur
                    if (borders.get(i).type == 5) {
                        borderShadow.size.width = borders.get(i).extent.width;
                        borderShadow.size.height = Math.round(gameView.screenLayout.layout.width * 0.025f);
                        borderShadow.position.cellX = borders.get(i).position.x;
                        borderShadow.position.cellY = borders.get(i).position.y + borders.get(i).extent.height;
                        borderShadow.image = Bitmap.createBitmap(borderShadow.size.width, borderShadow.size.height, Bitmap.Config.ARGB_8888);
                        //dégradé vertical de l'ombre, de semi-opaque à transparent
                        for (int y = 0; y < borderShadow.size.height; y++) {
                            for (int x = 0; x < borderShadow.size.width; x++) {
                                // Alpha falls linearly from half opacity at the top row to near
                                // zero at the bottom. Example: a height of 25 gives round(127.5) =
                                // 128 at y 0 and round(5.1) = 5 at y 24.
                                int alpha = Math.round((1f - (float) y / borderShadow.size.height) / 2f * 255f);
                                borderShadow.image.setPixel(x, y, Color.argb(alpha, 0, 0, 0));
                            }
                        }
                        shadows.add(borderShadow);
                    }
                }
            }
        }
    }
}

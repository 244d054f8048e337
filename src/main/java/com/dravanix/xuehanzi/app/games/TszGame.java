/*
 * Runs several word-recognition mini games in one screen: the player hears or sees a target word
 * read from a native word file and must hit it, pair it or match it by dragging. onCreate opens
 * the file through NativeMethodUtils and picks the game type from intent extras or from the module
 * id. setupGame clears the previous board, picks the target word and a distractor list, and loads
 * that type's artwork and sounds; except on the first run it also calls buildBoard and then
 * fillWords. fillWords deals words onto the cells for each round and re-enables the board, and
 * onClick scores hits, counts misses per gate and either calls fillWords again or calls
 * finishRound. Timed steps run as Runnable objects on taskHandler or on view handlers, and those
 * queues are cleared whenever a game is rebuilt, finished or released.
 */
package com.dravanix.xuehanzi.app.games;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.common.zhenum.MODULE_ID;
import com.dravanix.xuehanzi.MyApplication;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.RecordStudyTimeActivity;
import com.dravanix.xuehanzi.ui.ViewScroller;
import com.dravanix.xuehanzi.ui.anim.FlipAnimation;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;

public class TszGame extends RecordStudyTimeActivity{
    /**
     * Speech for the target word, fetched in setupGame. It is loaded into the sound pool, replayed
     * by the sound button, and spoken again after each balloon hit.
     */
    byte[] voiceData =null;
    /**
     * Main queue for the game's delayed steps. setupGame, finishRound and releaseResources each
     * drop everything on it with removeCallbacksAndMessages(null).
     */
    Handler taskHandler=new Handler();
    /**
     * Handle returned by Generalfopen. A value of 0 means the file did not open, so onCreate
     * finishes and setupGame returns at once.
     */
    int gameHandle=0;
    private int wordIndex =0;//目标词在词库中的索引
    private int wordCount =0;//词库中的词语个数
    /**
     * Distractor words for the current target, rebuilt by setupGame. Each branch that fills it
     * skips the target word, so the target never appears in it.
     */
    ArrayList wrongWords=new ArrayList();
    /**
     * Working copy of wrongWords. fillWords draws from it and removes what it uses, so a board
     * shows each distractor at most once until the copy runs out.
     */
    ArrayList wordPool =null;//干扰词的副本
    String targetWord =null;
    /**
     * Game pieces at indices 0..10. A cell's view id is 1001 plus its index, except the three drop
     * targets at indices 6..8 in games 4, 6 and 7, which use ids 2001..2003.
     */
    View[] cells=new View[11];
    /**
     * Flattened X,Y pairs for the current game: cell i reads positions[2*i] and positions[2*i+1].
     */
    private int[] positions =null;
    //顺序依次为XY
    private final int[] defaultLayout ={126,173,225,343,432,278,333,110,806,249,932,354,1022,213};
    /**
     * Eleven pairs, all starting at y=-440; game 1 uses only the first six.
     */
    private final int[] balloonLayout ={100,-440,230,-440,410,-440,600,-440,770,-440,950,-440,1030,-440,100,-440,410,-440,600,-440,950,-440};
    /**
     * Eleven mole holes in three rows at y=104, 254 and 411, one for each cell in game 2.
     */
    private final int[] moleLayout ={100,104,432,104,736,104,1028,104,240,254,548,254,840,254,100,411,430,411,736,411,1028,411};
    /**
     * Five alternative layouts of eight pairs each, 16 ints per group. fillWords picks a group g
     * and reads index g*16+2*i for card i.
     */
    private final int[] bubbleLayout ={72,412,1016,551,214,598,1016,294,636,225,436,412,781,433,228,234, 81,390,280,251,1055,459,609,598,868,261,609,364,347,501,834,551,81,261,621,234,989,529,361,321,967,273,741,447,161,585,436,516,191,282,914,294,834,609,609,282,1034,470,569,503,177,586,369,412,258,234,502,377,768,224,1034,282,883,481,608,598,205,598,95,411};
    /**
     * Nine pairs: the first six place the draggable tiles and the last three, at indices 12..17,
     * place the drop targets.
     */
    private final int[] matchLayout ={180,287,10,567,420,450,934,280,680,507,1014,594,100,586,400,586,700,586};
    /**
     * Same shape as matchLayout: six tile pairs followed by three target pairs.
     */
    private final int[] fruitLayout ={160,93,40,307,400,200,734,80,680,307,1014,234,100,600,400,600,700,600};
    /**
     * fillWords redraws this every round, in the range 0..cellCount-1. onClick compares it with
     * the tapped cell's index.
     */
    int correctCell=0;//正确选项的索引
    /**
     * Rounds dealt so far. setupGame resets it to 0 and each fillWords call raises it. A correct
     * hit with roundCount already at 5 ends the game, so it stays within 1..5 and
     * drawables[roundCount-1] stays within 0..4.
     */
    int roundCount=0;
    /**
     * Per-game artwork. Slots 0..4 hold item or per-round images, slot 5 is set only for the sixth
     * balloon colour, and slot 6 holds the card or basket background.
     */
    Drawable[] drawables=new Drawable[7];
    int gameType=0;
    /**
     * Rebuilt in every setupGame. onClick plays soundIds[1] on a miss or a first card flip and
     * soundIds[2] on a hit or a matching pair; finishRound plays soundIds[3].
     */
    GameSoundPool soundPlayer =null;
    Intent resultIntent=new Intent();
    /**
     * Gains 20 for each correct pick, so five rounds give 100, or 13 for each matched pair,
     * clamped to 100.
     */
    int score=0;
    /**
     * The slot used is 3-gateIndex when gateIndex is at least 1, so gate 3 writes slot 0 and gate
     * 1 writes slot 2; otherwise slot 0 is used. wrongCounts is indexed the same way.
     */
    int[] roundResults =new int[3];//三个关卡的轮数
    int[] wrongCounts =new int[3];//三个关卡答错的次数
    Random random=new Random();
    /**
     * Cards chosen in the pairing games. onClick acts only while this list holds fewer than two
     * views, and fillWords adds every card to it when dealing.
     */
    ArrayList selectedCells=new ArrayList();
    private LinearInterpolator linearInterpolator =new LinearInterpolator();
    /**
     * Horizontal shake of ±50*scale pixels, played on wrong picks. onCreate sets its timing and
     * interpolator.
     */
    TranslateAnimation shakeAnimation=new TranslateAnimation(-50.0F*DisplayScaler.scale, 50.0F*DisplayScaler.scale, 0.0F, 0.0F);
    FlipAnimation flipAnimation=new FlipAnimation(0.0F, 0.0F, true, 700);
    /**
     * Gate number taken from the "gates" extra. When it is above 1, finishRound continues with
     * RoundAdvanceTask; otherwise it posts RoundEndTask.
     */
    int gateIndex=0;
    /**
     * While this is true, setupGame neither builds the board nor starts the music, and it posts
     * PassSoundTask after 10 ms instead of 3000.
     */
    boolean firstRun =true;//第一次运行游戏的标志
    /**
     * Loops gamebg.mp3 from the external cache dir. It is created once in onCreate, reset by every
     * setupGame and finishRound, and released only in releaseResources.
     */
    protected MediaPlayer bgmPlayer =null;
    /**
     * Created on first use. Later setups clear it and add the cloud views again.
     */
    private ViewScroller cloudScroller=null;
    int moduleId=0;//当前游戏模块的id
    /**
     * Modules with ids up to yinBiaoModuleId read a review file for distractors. Ids from
     * daDiShuModuleId upward are games, which get a random target and a game type chosen in
     * onCreate.
     */
    private final int shiZiModuleId= MODULE_ID.MODID_ShiZiMiaoHong.ordinal();//各游戏模块的id
    private final int shuZiModuleId= MODULE_ID.MODID_ShuZiMiaoHong.ordinal();
    private final int ziMuModuleId= MODULE_ID.MODID_ZiMuMiaoHong.ordinal();
    private final int pinYinModuleId= MODULE_ID.MODID_PinYinMiaoHong.ordinal();
    private final int danCiModuleId= MODULE_ID.MODID_DanCiMiaoHong.ordinal();
    private final int yinBiaoModuleId= MODULE_ID.MODID_YinBiaoMiaoHong.ordinal();
    final int daDiShuModuleId= MODULE_ID.MODID_GameDaDiShu.ordinal();
    private final int daQiQiuModuleId= MODULE_ID.MODID_GameDaQiQiu.ordinal();
    private final int duiDuiPengModuleId= MODULE_ID.MODID_GameDuiDuiPeng.ordinal();
    int draggedTileId=0;
    /**
     * Shared touch listener for the draggable tiles of games 4, 6 and 7. onClick ignores taps on
     * those tiles.
     */
    private View.OnTouchListener cellTouchListener=new TileTouchListener(this);
    /**
     * Hole foregrounds for game 2, one per mole. The array is allocated once and setupGame empties
     * its slots.
     */
    private View[] shadowViews =null;
    /**
     * Posted one second after the second card of a pair is chosen, whether or not the two cards
     * match. Each post first removes any pending copy.
     */
    private Runnable matchCheckTask =new MatchCheckTask(this);
    MediaPlayer.OnCompletionListener completionListener=new SoundCompletionListener(this);
    /** 初始化一局游戏
     * @param gameType 游戏的玩法编号，0-摘苹果，1-打气球，2-打地鼠，3-气泡，4-找相同，5-对对碰，6-菜果园，7-玩具，8-小鸟
     * */
    void setupGame(int gameType)
    {
        // The strip with id 0x500 exists only after a bubble game has been set up. It is hidden
        // here and shown again only if this setup is also game 3.
        if(findViewById(0x500)!=null){
            findViewById(0x500).setVisibility(View.INVISIBLE);
        }
        // With no open file, none of the steps below can read words or artwork.
        if(gameHandle ==0) return;
        findViewById(R.id.vyun1).setVisibility(View.INVISIBLE);
        findViewById(R.id.vyun2).setVisibility(View.INVISIBLE);
        findViewById(R.id.vyun1).setBackground(null);
        findViewById(R.id.vyun2).setBackground(null);
        // View.getHandler is null while the view is detached. Otherwise this drops all pending
        // work on the handler vyun1 is attached to, including tasks posted through vyun1 such as
        // game 6's CellRotateTask.
        if(findViewById(R.id.vyun1).getHandler()!=null)
            findViewById(R.id.vyun1).getHandler().removeCallbacksAndMessages(null);
        // Removes the completion listener, so playback left over from the last game no longer
        // reports completion.
        if(mediaPlayer !=null){
            mediaPlayer.setOnCompletionListener (null);
        }
        roundCount=0;
        score=0;
        RelativeLayout layout=(RelativeLayout)findViewById(R.id.rlbg);
        // The sound pool is released and rebuilt, so only this game's clips are loaded.
        if(soundPlayer !=null){
            soundPlayer.release();
            soundPlayer =null;
        }
        soundPlayer =new GameSoundPool();
        soundPlayer.setOnLoadCompleteListener (null);
        bgmPlayer.reset();
        // Removes every piece and hole foreground of the previous board from rlbg; moles get
        // release() before removal.
        for(int i = 0; i< cells.length; ++i)
        {
            if(cells[i]!=null){
                if(cells[i] instanceof TdishuView){
                    ((TdishuView)cells[i]).release();
                }
                layout.removeView(cells[i]);
                cells[i]=null;
            }
            if(shadowViews !=null){
                if(shadowViews[i]!=null){
                    layout.removeView(shadowViews[i]);
                }
                shadowViews[i]=null;
            }
        }
        // wordCount must be above 0 for game modules, because nextInt below throws on a zero
        // bound.
        wordCount= NativeMethodUtils.GeneralGetTotalNum(gameHandle);
        // Game modules pick a random target. Other modules keep the index taken from the
        // "wordindex" extra in onCreate.
        if(moduleId >=daDiShuModuleId)
        {
            wordIndex=random.nextInt(wordCount);//生成在指定范围之间的随机整数
        }
        targetWord= NativeMethodUtils.GeneralGetWordOne(gameHandle,wordIndex);
        wrongWords.clear();
        if(moduleId <= yinBiaoModuleId){
            RandomAccessFile randomAccessFile=null;
            try {
                // The file name is fuxi.<mhTag> in the external files dir. Opening it in "rw" mode
                // creates it when absent, so a first visit reads zero indexes.
                randomAccessFile=new RandomAccessFile(getExternalFilesDir(null)+"/fuxi."+getIntent().getStringExtra("mhTag"),"rw");
                // The file holds big-endian 16-bit word indexes read with readShort. An odd
                // trailing byte is ignored, so a 7-byte file gives 3 indexes. Repeated indexes in
                // the file are all added.
                final int indexCount=((int)randomAccessFile.length())/2;
                if(indexCount>=1){
                    for (int i = 0; i <indexCount; i++) {
                        short s=randomAccessFile.readShort();
                        String word= NativeMethodUtils.GeneralGetWordOne(gameHandle,s);
                        if(!word.equals(targetWord)){
                            wrongWords.add(word);
                        }
                    }
                }
                randomAccessFile.close();
            } catch (Exception  e) {
                // A read error closes the file quietly and keeps whatever was collected; the
                // top-up below still runs.
                IOUtils.closeQuietly(randomAccessFile);
            }
            // The top-up skips the target and words already present, and it stops at 10 or when
            // the library runs out.
            if(wrongWords.size()<10){//如果在复习词库中获取的干扰词不够，就拿游戏全局词库补足
                for (int i = 0; i < wordCount; i++) {
                    String word= NativeMethodUtils.GeneralGetWordOne(gameHandle,i);
                    if(!word.equals(targetWord)&&!wrongWords.contains(word)){
                        wrongWords.add(word);
                    }
                    if(wrongWords.size()>=10){
                        break;
                    }
                }
            }
        }
        else{//其余模块使用全部词语作干扰词
            // Every library word except the target becomes a distractor, with no cap on the count.
            for (int i = 0; i < wordCount; i++) {
                String word= NativeMethodUtils.GeneralGetWordOne(gameHandle,i);
                if(!word.equals(targetWord)){
                    wrongWords.add(word);
                }
            }
        }
        // Drops tasks left on taskHandler by the last round before new ones are queued below.
        taskHandler.removeCallbacksAndMessages(null);
        String content=NativeMethodUtils.GeneralGetContent(gameHandle, wordIndex);
        // Content with a first line of the form "x||y" passes "y" as the word and "x" as the
        // second argument. That first line must contain "||".
        if(content==null){//没有内容时按词语取语音
            voiceData=NativeMethodUtils.GeneralGetVoiceData(gameHandle, targetWord,"");
        }
        else{
            String[] subContents=content.split("\\n");
            String firstLine=subContents[0];
            int breakIndex=firstLine.indexOf("||");
            voiceData=NativeMethodUtils.GeneralGetVoiceData(gameHandle, firstLine.substring(breakIndex+2),firstLine.substring(0,breakIndex));
        }
        this.gameType=gameType;
        View itemView=findViewById(R.id.rlbg);
        itemView.setEnabled(true);
        // Default layout, replaced in the switch below by the chosen game's layout.
        positions =defaultLayout;
        // rlbg is sized to one screen. The balloon case later adds a second screen height to it,
        // while vbg stays one screen tall.
        FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)itemView.getLayoutParams();
        layoutParams.width= DisplayScaler.screenWidth;
        layoutParams.height= DisplayScaler.screenHeight;
        itemView.requestLayout();
        itemView=findViewById(R.id.vbg);
        RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams)itemView.getLayoutParams();
        layoutParams2.height= DisplayScaler.screenHeight;
        // Each case sets positions, clouds, background, artwork slots and the voice plus three
        // clips for one game type.
        switch (this.gameType)
        {
            case 1://打气球
                positions =balloonLayout;
                layoutView(findViewById(R.id.vyun1),-169,120,169,90, gameHandle);
                layoutView(findViewById(R.id.vyun2),-169,240,169,90, gameHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(gameHandle,"游戏-云21",""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(gameHandle,"游戏-云22",""));
                // The cloud scroller is built once and reused. Later rounds clear it and add the
                // views again.
                if(cloudScroller ==null){
                    cloudScroller =new ViewScroller(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }else{
                    cloudScroller.clear().addView(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }
                cloudScroller.addView(findViewById(R.id.vyun2),0);
                cloudScroller.start();
                itemView=findViewById(R.id.vbg);
                itemView.setBackground(loadDrawable(gameHandle,"游戏-气球-bg",""));
                drawables[0]=loadDrawable(gameHandle,"游戏-气球-粉色","");
                drawables[1]=loadDrawable(gameHandle,"游戏-气球-红色","");
                drawables[2]=loadDrawable(gameHandle,"游戏-气球-黄色","");
                drawables[3]=loadDrawable(gameHandle,"游戏-气球-蓝色","");
                drawables[4]=loadDrawable(gameHandle,"游戏-气球-绿色","");
                drawables[5]=loadDrawable(gameHandle,"游戏-气球-紫色","");
                // rlbg now becomes two screen heights tall.
                layoutParams.height += DisplayScaler.screenHeight;
                findViewById(R.id.rlbg).requestLayout();
                // Every case loads clips in the same order: the target voice, the background file,
                // the wrong clip with argument 2, and the right clip with argument 0.
                soundPlayer.loadSound(voiceData,0);
                // Background music is written to a cache file rather than to the pool, because
                // bgmPlayer later reads it from that path.
                saveBgmFile(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"打气球-背景音效",""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"打气球-答错音效",""),2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"打气球-答对音效",""),0);
                break;
            case 2://打地鼠
                positions =moleLayout;
                layoutView(findViewById(R.id.vyun1),-169,10,169,90, gameHandle);
                layoutView(findViewById(R.id.vyun2),-169,60,169,90, gameHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(gameHandle,"游戏-云31",""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(gameHandle,"游戏-云32",""));
                if(cloudScroller ==null){
                    cloudScroller =new ViewScroller(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }else{
                    cloudScroller.clear().addView(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }
                cloudScroller.addView(findViewById(R.id.vyun2),0);
                cloudScroller.start();
                itemView=findViewById(R.id.vbg);
                itemView.setBackground(loadDrawable(gameHandle,"游戏-地鼠-bg",""));
                drawables[0]=loadDrawable(gameHandle,"游戏-地鼠前景","");
                soundPlayer.loadSound(voiceData,0);
                saveBgmFile(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"打地鼠-背景音效",""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"打地鼠-答错音效",""),2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"打地鼠-答对音效",""),0);
                break;
            case 3://气泡
                positions =bubbleLayout;
                layoutView(findViewById(R.id.vyun1),-169,10,169,90, gameHandle);
                layoutView(findViewById(R.id.vyun2),-169,60,169,90, gameHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(gameHandle,"游戏-云71",""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(gameHandle,"游戏-云72",""));
                if(cloudScroller ==null){
                    cloudScroller =new ViewScroller(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }else{
                    cloudScroller.clear().addView(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }
                cloudScroller.addView(findViewById(R.id.vyun2),0);
                cloudScroller.start();
                itemView=findViewById(R.id.vbg);
                itemView.setBackground(loadDrawable(gameHandle,"游戏-气泡-bg",""));
                // The strip is a 1280x200 cut from y=275 of the same background, laid at (0,275)
                // so it covers the band it was cut from. It is built once and then only hidden or
                // shown in later setups.
                if(findViewById(0x500)==null){//截取背景的一条作为流动层
                    View aView=new TflowView(this);
                    aView.setId(0x500);
                    Bitmap bitmap=Bitmap.createBitmap(loadBitmap(gameHandle,"游戏-气泡-bg",""),0,275,1280,200);
                    aView.setBackground(new BitmapDrawable(getResources(),bitmap));
                    aView.setOnClickListener(null);
                    ((RelativeLayout) findViewById(R.id.rlbg)).addView(aView);
                    layoutView(aView,0,275,bitmap.getWidth(),bitmap.getHeight(), gameHandle);
                }
                else{
                    findViewById(0x500).setVisibility(View.VISIBLE);
                }
                // Raising the sound and exit buttons keeps them above the strip that may just have
                // been added.
                findViewById(R.id.vSound).bringToFront();
                findViewById(R.id.vExit).bringToFront();
                drawables[0]=loadDrawable(gameHandle,"游戏-气泡-鱼1","");
                drawables[1]=loadDrawable(gameHandle,"游戏-气泡-鱼2","");
                drawables[2]=loadDrawable(gameHandle,"游戏-气泡-鱼3","");
                drawables[3]=loadDrawable(gameHandle,"游戏-气泡-鱼4","");
                drawables[4]=loadDrawable(gameHandle,"游戏-气泡-鱼5","");
                drawables[6]=loadDrawable(gameHandle,"游戏-气泡-粉色","");
                soundPlayer.loadSound(voiceData,0);
                saveBgmFile(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"高级贝壳-背景音效",""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"高级贝壳-答错音效",""),2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"高级贝壳-答对音效",""),0);
                break;
            case 4://找相同
                positions =matchLayout;
                layoutView(findViewById(R.id.vyun1),-169,50,169,90, gameHandle);
                layoutView(findViewById(R.id.vyun2),-169,120,169,90, gameHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(gameHandle,"游戏-云41",""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(gameHandle,"游戏-云42",""));
                if(cloudScroller ==null){
                    cloudScroller =new ViewScroller(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }else{
                    cloudScroller.clear().addView(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }
                cloudScroller.addView(findViewById(R.id.vyun2),0);
                cloudScroller.start();
                itemView=findViewById(R.id.vbg);
                itemView.setBackground(loadDrawable(gameHandle,"游戏-找相同-bg",""));
                drawables[0]=loadDrawable(gameHandle,"游戏-找相同-螃蟹","");
                drawables[1]=loadDrawable(gameHandle,"游戏-找相同-篓子","");
                soundPlayer.loadSound(voiceData,0);
                saveBgmFile(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"中级贝壳-背景音效",""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"中级贝壳-答错音效",""),2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"中级贝壳-答对音效",""),0);
                break;
            case 5://对对碰
                positions =bubbleLayout;
                layoutView(findViewById(R.id.vyun1),-169,5,169,90, gameHandle);
                layoutView(findViewById(R.id.vyun2),-169,20,169,90, gameHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(gameHandle,"游戏-云21",""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(gameHandle,"游戏-云22",""));
                if(cloudScroller ==null){
                    cloudScroller =new ViewScroller(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }else{
                    cloudScroller.clear().addView(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }
                cloudScroller.addView(findViewById(R.id.vyun2),0);
                cloudScroller.start();
                itemView=findViewById(R.id.vbg);
                itemView.setBackground(loadDrawable(gameHandle,"游戏-对对碰-bg",""));
                drawables[0]=loadDrawable(gameHandle,"游戏-水果-苹果","");
                drawables[1]=loadDrawable(gameHandle,"游戏-水果-梨子","");
                drawables[2]=loadDrawable(gameHandle,"游戏-水果-桃子","");
                drawables[3]=loadDrawable(gameHandle,"游戏-水果-芒果","");
                drawables[4]=loadDrawable(gameHandle,"游戏-水果-橘子","");
                drawables[6]=loadDrawable(gameHandle,"游戏-对对碰-字bg","");
                soundPlayer.loadSound(voiceData,0);
                saveBgmFile(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"高级水果-背景音效",""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"高级水果-答错音效",""),2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"高级水果-答对音效",""),0);
                break;
            case 6://菜果园（找相同）
                positions =fruitLayout;
                // Game 6 has no clouds. Instead, CellRotateTask runs after 700 ms on vyun1's
                // handler, where the next setupGame can cancel it.
                findViewById(R.id.vyun1).postDelayed(new CellRotateTask(this),700);
                itemView=findViewById(R.id.vbg);
                itemView.setBackground(loadDrawable(gameHandle,"游戏-菜果园-bg",""));
                drawables[0]=loadDrawable(gameHandle,"游戏-菜果-菠萝","");
                drawables[1]=loadDrawable(gameHandle,"游戏-菜果-草莓","");
                drawables[2]=loadDrawable(gameHandle,"游戏-菜果-南瓜","");
                drawables[3]=loadDrawable(gameHandle,"游戏-菜果-西瓜","");
                drawables[4]=loadDrawable(gameHandle,"游戏-菜果-番茄","");
                drawables[6]=loadDrawable(gameHandle,"游戏-找相同-篓子","");
                soundPlayer.loadSound(voiceData,0);
                saveBgmFile(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"中级水果-背景音效",""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"中级水果-答错音效",""),2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"中级水果-答对音效",""),0);
                break;
            case 7://玩具箱（找相同）
                positions =fruitLayout;
                layoutView(findViewById(R.id.vyun1),-169,10,169,90, gameHandle);
                layoutView(findViewById(R.id.vyun2),-169,50,169,90, gameHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(gameHandle,"游戏-云21",""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(gameHandle,"游戏-云22",""));
                if(cloudScroller ==null){
                    cloudScroller =new ViewScroller(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }else{
                    cloudScroller.clear().addView(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }
                cloudScroller.addView(findViewById(R.id.vyun2),0);
                cloudScroller.start();
                itemView=findViewById(R.id.vbg);
                itemView.setBackground(loadDrawable(gameHandle,"游戏-玩具-bg",""));
                drawables[0]=loadDrawable(gameHandle,"游戏-玩具-车1","");
                drawables[1]=loadDrawable(gameHandle,"游戏-玩具-车2","");
                drawables[2]=loadDrawable(gameHandle,"游戏-玩具-车3","");
                drawables[3]=loadDrawable(gameHandle,"游戏-玩具-车4","");
                drawables[4]=loadDrawable(gameHandle,"游戏-玩具-车5","");
                drawables[6]=loadDrawable(gameHandle,"游戏-玩具-箱","");
                soundPlayer.loadSound(voiceData,0);
                saveBgmFile(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"中级玩具-背景音效",""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"中级玩具-答错音效",""),2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"中级玩具-答对音效",""),0);
                break;
            case 8://小鸟
                positions =bubbleLayout;
                itemView=findViewById(R.id.vbg);
                itemView.setBackground(loadDrawable(gameHandle,"游戏-小鸟-bg",""));
                drawables[0]=loadDrawable(gameHandle,"游戏-小鸟1","");
                drawables[1]=loadDrawable(gameHandle,"游戏-小鸟2","");
                drawables[2]=loadDrawable(gameHandle,"游戏-小鸟3","");
                drawables[3]=loadDrawable(gameHandle,"游戏-小鸟4","");
                drawables[4]=loadDrawable(gameHandle,"游戏-小鸟5","");
                drawables[6]=loadDrawable(gameHandle,"游戏-小鸟-字bg","");

                soundPlayer.loadSound(voiceData,0);
                saveBgmFile(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"高级小鸟-背景音效",""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"高级小鸟-答错音效",""),2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"高级小鸟-答对音效",""),0);
                break;
            // Game 0 scrolls only vyun1; vyun2 stays hidden without a background.
            default://摘苹果
                positions =defaultLayout;
                layoutView(findViewById(R.id.vyun1),-169,10,169,90, gameHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(gameHandle,"游戏-云1",""));
                if(cloudScroller ==null){
                    cloudScroller =new ViewScroller(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }else{
                    cloudScroller.clear().addView(findViewById(R.id.vyun1), DisplayScaler.screenWidth/2);
                }
                cloudScroller.start();
                itemView=findViewById(R.id.vbg);
                itemView.setBackground(loadDrawable(gameHandle,"游戏-苹果-bg",""));
                drawables[0]=loadDrawable(gameHandle,"游戏-水果-苹果","");
                drawables[1]=loadDrawable(gameHandle,"游戏-水果-梨子","");
                drawables[2]=loadDrawable(gameHandle,"游戏-水果-桃子","");
                drawables[3]=loadDrawable(gameHandle,"游戏-水果-芒果","");
                drawables[4]=loadDrawable(gameHandle,"游戏-水果-橘子","");
                soundPlayer.loadSound(voiceData,0);
                saveBgmFile(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"摘苹果-背景音效",""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"摘苹果-答错音效",""),2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(gameHandle,"摘苹果-答对音效",""),0);
                break;
        }
        // PassSoundTask waits 3 s on later setups but only 10 ms on the first run.
        int clearSoundDelay=3000;
        if(firstRun){//首次运行时
            clearSoundDelay=10;
        }
        findViewById(R.id.vyun2).postDelayed(new PassSoundTask(this), clearSoundDelay);
        itemView =findViewById(R.id.vSound);
        itemView.setVisibility(View.INVISIBLE);
        itemView.setBackground(loadStateDrawable(gameHandle,"游戏-发音","游戏-发音-d"));
        layoutView(itemView,4,6,100,-100, gameHandle);
        itemView.setOnClickListener(this);
        itemView=findViewById(R.id.vExit);
        itemView.setBackground(loadStateDrawable(gameHandle,"游戏-关闭","游戏-关闭-d"));
        layoutView(itemView,1090,6,100,-100, gameHandle);
        itemView.setOnClickListener(this);
        // Music, board and words are set up here only when firstRun is false. On the first run,
        // this method prepares only artwork and sounds.
        if(!firstRun){//不是第一次运行游戏时
            bgmPlayer.reset();
            bgmPlayer.setLooping(true);
            bgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once; the StartOnPreparedListener set in onCreate receives
            // the prepared player.
            try {
                bgmPlayer.setDataSource(getExternalCacheDir()+"/gamebg.mp3");
                bgmPlayer.prepareAsync();
            } catch (Exception
                    e) {e.printStackTrace();
            }
            // buildBoard must run first, because fillWords writes into the cells it creates.
            buildBoard(gameType);//创建游戏棋盘
            fillWords();//填充或更新游戏棋盘的字串
        }
        // Only games 0, 1 and 2 show the replay button, and on a non-first setup they speak the
        // target 700 ms later.
        if(this.gameType<3){
            findViewById(R.id.vSound).setVisibility(View.VISIBLE);
            if(!firstRun){
                taskHandler.postDelayed(new VoicePlayTask(this), 700);
            }
        }
        // Games 3, 4, 7 and 8 get ShakeTask after 500 ms. Passing vbg as the token drops only
        // messages tagged with that view.
        if(4==this.gameType||3==this.gameType||8==this.gameType||7==this.gameType){
            if(findViewById(R.id.vbg).getHandler()!=null)
                findViewById(R.id.vbg).getHandler().removeCallbacksAndMessages(findViewById(R.id.vbg));
            findViewById(R.id.vbg).postDelayed(new ShakeTask(this), 500);
        }
        // Only the card games 3, 5 and 8 use flipAnimation, so only they attach its progress
        // listener.
        if(3==this.gameType||5==this.gameType||8==this.gameType){
            flipAnimation.setFlipProgressListener(new FlipAnimationListener(this));//给翻转动画添加监听
        }
    }
    /**
     * Called from onPause when the activity is finishing. It stops the music, then clears
     * taskHandler and each cell's handler and listeners, so no queued step or tap runs after the
     * sound pool below is released; game 2's moles are released last.
     */
    private void releaseResources(){
        if(bgmPlayer !=null){
            try {
                // bgmPlayer is set to null, so later onPause and onResume calls skip it.
                bgmPlayer.release();
                bgmPlayer =null;
            } catch (Exception e){ }
        }
        if(mediaPlayer !=null){
            mediaPlayer.setOnCompletionListener (null);
        }
        taskHandler.removeCallbacksAndMessages(null);
        for (int i = 0; i < cells.length; i++) {
            if(cells[i]!=null){
                cells[i].getHandler().removeCallbacksAndMessages(null);
                cells[i].setOnClickListener(null);
                cells[i].setOnTouchListener(null);
            }
        }
        shakeAnimation.cancel();
        if(soundPlayer !=null){
            soundPlayer.release();
            soundPlayer =null;
        }
        // The cast holds because buildBoard fills all 11 cells with TdishuView in game 2.
        if(2==gameType){
            for (int i = 0; i < cells.length; i++) {
                if(cells[i]!=null){
                    ((TdishuView)cells[i]).release();
                }
            }
        }
    }
    /**
     * Creates the views for one game type, adds them to rlbg and places them using positions,
     * which setupGame has already set. Ids are 1001 plus the cell index so onClick can recover the
     * index; drop targets use 2001..2003.
     */
    private void buildBoard(int gameType)
    {
        RelativeLayout layout=(RelativeLayout)findViewById(R.id.rlbg);
        switch (gameType)
        {
            default://摘苹果
                // Reseeds from the clock; fillWords reseeds again each round.
                random.setSeed(SystemClock.elapsedRealtime());
                for(int i = 0; i< 7; ++i)
                {
                    TextView cellView = new TextView(this);
                    cellView.setId(i + 1001);//添加id使便于findViewById的查找
                    cellView.setIncludeFontPadding(false);
                    cellView.setTextColor(0xFFFFFFFF);
                    cellView.setPadding(0, convertSize(gameHandle, 20),0,0);
                    cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(gameHandle, 50));
                    cellView.setGravity(Gravity.CENTER);
                    cellView.setClickable(true);
                    cellView.setOnClickListener (this);
                    cells[i] = cellView;
                    layout.addView(cellView);
                    // Apples sit 30 left of their layout X, so the first is placed at (96,173),
                    // 152 square.
                    layoutView(cellView,positions[i * 2] - 30, positions[i * 2 + 1], 152,152, gameHandle);
                }
                break;
            case 1://打气球
                // Six balloons. Rotation 1 marks a balloon as not hittable until fillWords sets it
                // to 0, because onClick treats any nonzero rotation as a miss.
                for(int i = 0; i< 6; ++i)
                {
                    TextView cellView = new TextView(this);
                    cellView.setId(i + 1001);//添加id使便于findViewById的查找
                    cellView.setIncludeFontPadding(false);
                    cellView.setTextColor(0xFF520101);
                    cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(gameHandle, 72));
                    cellView.setGravity(Gravity.CENTER);
                    cellView.setClickable(true);
                    cellView.setOnClickListener (this);
                    cellView.setRotation(1);
                    cells[i] = cellView;
                    layout.addView(cellView);
                    layoutView(cellView,positions[i * 2], positions[i * 2 + 1], 175,214, gameHandle);
                    // Each balloon gets its own ItemMoveTask, posted on the balloon's handler.
                    ItemMoveTask fallingViewTask=new ItemMoveTask(this);
                    fallingViewTask.view=cellView;
                    cellView.post(fallingViewTask);
                }
                break;
            case 2://打地鼠
                // The holes array is kept across setups; setupGame only empties its slots.
                if(shadowViews ==null)
                    shadowViews =new View[cells.length];
                random.setSeed(SystemClock.elapsedRealtime());
                for(int i = 0; i< cells.length; ++i)
                {
                    TdishuView cellView = new TdishuView(this);
                    cellView.setId(i + 1001);//添加id使便于findViewById的查找
                    cellView.setClickable(true);
                    cellView.setOnClickListener (this);
                    cells[i] = cellView;
                    layout.addView(cellView);
                    layoutView(cellView,positions[i * 2]-16, positions[i * 2 + 1]+40, 186,269, gameHandle);
                    cellView.loadImages(gameHandle);
                    cellView.setVisibility(View.INVISIBLE);
                    ItemMoveTask fallingViewTask=new ItemMoveTask(this);
                    fallingViewTask.view=cellView;
                    // nextInt(11)+1 gives 1..11, so delays run from 618 to 6798 ms; a draw of 4
                    // gives 3090 ms.
                    cellView.postDelayed(fallingViewTask,(random.nextInt(10+1)+1)*618);//每只地鼠延迟0.618秒的随机倍数出场
                    //洞口前景，添加在地鼠之上
                    View  shadowView=new View(this);
                    shadowView.setBackground(drawables[0]);
                    shadowViews[i]=shadowView;
                    layout.addView(shadowView);
                    layoutView(shadowView,positions[i * 2]-36, positions[i * 2 + 1]+220, 227,119, gameHandle);
                }
                break;
            case 3://气泡
            case 8:
                // These cards are not placed here; fillWords places them each round from a random
                // layout group.
                selectedCells.clear();
                for(int i = 0; i< 8; ++i)
                {
                    TextView cellView = new TextView(this);
                    cellView.setId(i + 1001);//添加id使便于findViewById的查找
                    cellView.setIncludeFontPadding(false);
                    cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(gameHandle, 80));
                    cellView.setGravity(Gravity.CENTER);
                    cellView.setClickable(true);
                    cellView.setOnClickListener (this);
                    cells[i] = cellView;
                    layout.addView(cellView);
                }
                break;
            case 4://找相同、菜果园、玩具
            case 6:
            case 7:
                // Tile sizes per type: 261x286 raised 200 for game 4, 183x261 with no shift for
                // game 6, and 264x197 lowered 100 for game 7.
                Drawable cellBg=drawables[0];
                int w=261;
                int h=286;
                int offsetY=-200;
                if(6==gameType){
                    w=183;
                    h=261;
                    offsetY=0;
                }else if(7==gameType){
                    w=264;
                    h=197;
                    offsetY=100;
                }
                for(int i = 0; i< 6; ++i)
                {
                    TextView cellView = new TextView(this);
                    cellView.setId(i + 1001);//添加id使便于findViewById的查找
                    cellView.setIncludeFontPadding(false);
                    cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(gameHandle, 72));
                    if(4==gameType){
                        cellView.setTextColor(0xFF000000);
                        cellView.setGravity(Gravity.CENTER_HORIZONTAL);
                        cellView.setBackground(cellBg);
                        cellView.setPadding(0, convertSize(gameHandle, 12),0,0);
                    }
                    else if(6==gameType){
                        cellView.setTextColor(0xFF000000);
                        cellView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                        cellView.setPadding(0,0,0, convertSize(gameHandle, 20));
                    }else{
                        cellView.setPadding(convertSize(gameHandle, 6),convertSize(gameHandle, 12),0,0);
                        cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(gameHandle, 48));
                        cellView.setTextColor(0xFF000000);
                        cellView.setGravity(Gravity.CENTER);
                    }
                    cellView.setClickable(true);
                    // Tiles take touch instead of click, and onClick returns early for any tap in
                    // games 4, 6 and 7.
                    cellView.setOnTouchListener(cellTouchListener);
                    cells[i] = cellView;
                    layout.addView(cellView);
                    layoutView(cellView,positions[i * 2], positions[i * 2 + 1]+offsetY, w,h, gameHandle);
                }
                // Targets use the basket image for game 4 and slot 6 for games 6 and 7.
                cellBg=(4==gameType)?drawables[1]:drawables[6];
                for(int i = 0; i< 3; ++i)
                {
                    TextView cellView = new TextView(this);
                    cellView.setId(i + 2001);//添加id使便于findViewById的查找
                    cellView.setIncludeFontPadding(false);
                    cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(gameHandle, 64));
                    cellView.setBackground(cellBg);
                    cellView.setClickable(true);
                    cellView.setOnClickListener (this);
                    // Targets fill cells 6..8 and read position pairs 6..8. With matchLayout and
                    // the +145 shift, the first target lands at (245,586).
                    cells[i+6] = cellView;
                    layout.addView(cellView);
                    if(7==gameType){//玩具框
                        cellView.setTextColor(0xCCFFFFFF);
                        cellView.setPadding(0,0,0, convertSize(gameHandle, 20));
                        cellView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                        layoutView(cellView, positions[i * 2 + 12] + 145, positions[i * 2 + 13], 186,213, gameHandle);
                    }else if(4==gameType){
                        cellView.setTextColor(0xFFFFFFFF);
                        cellView.setPadding(0,0,0, convertSize(gameHandle, 40));
                        cellView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                        layoutView(cellView, positions[i * 2 + 12] + 145, positions[i * 2 + 13], 186,213, gameHandle);
                    }else{
                        cellView.setTextColor(0xFFFFFFFF);
                        cellView.setPadding(0,0,0, convertSize(gameHandle, 40));
                        cellView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                        layoutView(cellView, positions[i * 2 + 12] + 120, positions[i * 2 + 13], 186,213, gameHandle);
                    }
                }
                break;
            case 5://对对碰
                selectedCells.clear();
                // Card positions are computed rather than read from positions: two rows of four,
                // 218 apart starting at x=234, at y=190 and y=420. Card 5 lands at (452,420).
                for(int i = 0; i< 8; ++i)
                {
                    TextView cellView = new TextView(this);
                    cellView.setId(i + 1001);//添加id使便于findViewById的查找
                    cellView.setIncludeFontPadding(false);
                    cellView.setTextColor(0xFF000000);
                    cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(gameHandle, 88));
                    cellView.setGravity(Gravity.CENTER);
                    cellView.setClickable(true);
                    cellView.setOnClickListener (this);
                    cells[i] = cellView;
                    layout.addView(cellView);
                    layoutView(cellView,i%4*218+234, i>=4?420:190,182,-182, gameHandle);//两行各四个
                }
                break;
        }
    }
    /**
     * Overwrites gamebg.mp3 in the app's external cache with the given bytes and marks the file
     * for deletion when the VM exits. setLength(0) runs first, so a shorter clip leaves no tail of
     * the previous one. Any error is swallowed and the file is left as the failure left it.
     */
    private void saveBgmFile(byte[] bgmData){
        try {
            File bgmFile=new File(MyApplication.getInstance().getExternalCacheDir()+"/gamebg.mp3");
            bgmFile.deleteOnExit();
            RandomAccessFile fileAccessor=new RandomAccessFile(bgmFile,"rw");
            try {
                fileAccessor.setLength(0);
                fileAccessor.write(bgmData);
            } finally {
                fileAccessor.close();
            }
        } catch (Exception e) { }
    }
    /**
     * Deals one round: it picks correctCell, writes words onto the cells in one of four ways
     * depending on the game type, and finally enables rlbg so onClick accepts taps again.
     * synchronized stops two callers from dealing at the same time.
     */
    synchronized final void fillWords() {
        // cellCount is the number of cells the current type built: 7 for game 0, 6 for games 1, 4,
        // 6 and 7, 8 for games 3, 5 and 8, and all 11 for game 2.
        int cellCount=cells.length;
        if(gameType==0) cellCount=7;
        if(1==gameType){
            cellCount=6;
        }
        else if(3==gameType||5==gameType||8==gameType){
            cellCount=8;
        }
        else if(4==gameType ||6==gameType||7==gameType){
            cellCount=6;
        }
        ++roundCount;
        // correctCell is drawn before the reseed below, so it comes from the previous seed.
        correctCell=random.nextInt(cellCount);
        random.setSeed(SystemClock.elapsedRealtime());
        int tmpInt1,targetSlot;
        // Drag games: three candidate words go onto the targets, and each word also goes onto at
        // least one random tile.
        if(4==gameType||6==gameType||7==gameType){
            ArrayList tmpWords=new ArrayList();
            // This loop repeats until it holds two distinct distractors, so wrongWords needs at
            // least two distinct words.
            do{
                tmpInt1=random.nextInt(wrongWords.size());
                if(!tmpWords.contains(wrongWords.get(tmpInt1))){
                    tmpWords.add(wrongWords.get(tmpInt1));
                }
            }while (tmpWords.size()<2);
            //把目标词随机插入到三个候选词中
            targetSlot=random.nextInt(3);
            if(1==targetSlot){
                tmpWords.add(1, targetWord);
            }else if(2==targetSlot){
                tmpWords.add(targetWord);
            }else //0==targetSlot
            {
                tmpWords.add(0, targetWord);
            }
            ArrayList cdList=new ArrayList();
            for(int i=0;i<cellCount;i++){
                cdList.add(cells[i]);
                cells[i].setScaleX(1.0f);
                cells[i].setScaleY(1.0f);
                if(6==gameType||7==gameType){
                    // Tile artwork changes every round: round 3 uses drawables[2].
                    cells[i].setBackground(drawables[roundCount-1]);
                    if(7==gameType){
                        // Game 7 sets text padding per round index: round 2, which is index 1,
                        // pads the top by 40 and the right by 14.
                        switch (roundCount-1){
                            case 1:
                                cells[i].setPadding(0,convertSize(gameHandle, 40),convertSize(gameHandle, 14),0);
                                break;
                            case 2:
                                cells[i].setPadding(0,0,convertSize(gameHandle, 50), convertSize(gameHandle, 10));
                                break;
                            case 3:
                                cells[i].setPadding(0,convertSize(gameHandle, 40),0,0);
                                break;
                            case 4:
                                cells[i].setPadding(0,convertSize(gameHandle, 40),convertSize(gameHandle, 20),0);
                                break;
                            default:
                                cells[i].setPadding(0,convertSize(gameHandle, 20), convertSize(gameHandle, 20),0);
                                break;
                        }
                    }
                }
                // Clears any translation or rotation left from the previous round.
                cells[i].setTranslationX(0);
                cells[i].setTranslationY(0);
                cells[i].setRotation(0);
            }
            // Each candidate goes onto its target in order and onto one random remaining tile, so
            // every target word appears among the tiles.
            for(int i=0;i<3;i++){
                ((TextView) cells[i+6]).setText((String) tmpWords.get(i));
                tmpInt1=random.nextInt(cdList.size());
                ((TextView) cdList.get(tmpInt1)).setText((String) tmpWords.get(i));
                cdList.remove(tmpInt1);
            }
            // The last three tiles get random candidates, so words may repeat. Removing from the
            // end keeps the lower indexes valid.
            for (int i = 2; i >=0; i--) {
                tmpInt1=random.nextInt(3);
                ((TextView) cdList.get(i)).setText((String) tmpWords.get(tmpInt1));
                cdList.remove(i);
            }
            tmpWords.clear();
            cdList.clear();
        }
        else if(3==gameType||5==gameType||8==gameType){//每个词填入两个格子
            // Four distinct words, the target plus three distractors, each go onto two random
            // cards, giving four pairs on eight cards. The loop needs at least three distinct
            // distractors.
            random.setSeed(SystemClock.elapsedRealtime());
            ArrayList tmpWords=new ArrayList();
            tmpWords.add(targetWord);
            do{
                tmpInt1=random.nextInt(wrongWords.size());
                if(!tmpWords.contains(wrongWords.get(tmpInt1))){
                    tmpWords.add(wrongWords.get(tmpInt1));
                }
            }while (tmpWords.size()<4);
            ArrayList cdList=new ArrayList();
            // With group 2, card i reads its position from positions[32+2*i].
            int groupIndex=random.nextInt(5);//选用的布局组
            for(int i=0;i<cellCount;i++){
                cells[i].setVisibility(View.VISIBLE);
                ((TextView) cells[i]).setTextColor(0xFF000000);
                cdList.add(cells[i]);
                cells[i].setTranslationX(0);
                cells[i].setTranslationY(0);
                cells[i].setRotation(0);
                // Every card is added to selectedCells here, so onClick ignores card taps while
                // the list holds two or more views.
                selectedCells.add(cells[i]);
                cells[i].setBackground(drawables[6]);
                if(3==gameType){
                    ((TextView) cells[i]).setTextColor(0xFFFFFFFF);
                    // Game 5 cards keep the fixed rows set in buildBoard.
                    layoutView(cells[i], positions[groupIndex*16+i * 2], positions[groupIndex*16+i * 2 + 1],184,-184, gameHandle);
                }else if(8==gameType){
                    ((TextView) cells[i]).setTextColor(0xFF000000);
                    layoutView(cells[i], positions[groupIndex*16+i * 2], positions[groupIndex*16+i * 2 + 1],184,-184, gameHandle);
                }
            }
            for(int i=0;i<4;i++){//随机选一个格子填入该词
                tmpInt1=random.nextInt(cdList.size());
                ((TextView) cdList.get(tmpInt1)).setText((String) tmpWords.get(i));
                cdList.remove(tmpInt1);
                //再随机选一个格子填入同一个词
                tmpInt1=random.nextInt(cdList.size());
                ((TextView) cdList.get(tmpInt1)).setText((String) tmpWords.get(i));
                cdList.remove(tmpInt1);
            }
            tmpWords.clear();
            cdList.clear();
            // FlipStartTask runs 3.2 s after dealing.
            taskHandler.postDelayed(new FlipStartTask(this), 3200);
        }
        else if(1==gameType&&!findViewById(R.id.rlbg).isEnabled()){
            // When rlbg is disabled, as after a correct hit, games 1 and 2 redraw correctCell and
            // hand the relabelling to a task on cells[0]. A setup enables rlbg first, so its first
            // deal takes the last branch instead.
            correctCell=random.nextInt(cellCount);
            // The pool is refreshed for the posted task to draw from.
            wordPool =(ArrayList)wrongWords.clone();
            cells[0].postDelayed(new RefreshTextTask(this), 10);
        }
        else if(2==gameType&&!findViewById(R.id.rlbg).isEnabled()){
            correctCell=random.nextInt(cellCount);
            wordPool =(ArrayList)wrongWords.clone();
            cells[0].postDelayed(new RefreshDishuTask(this), 10);
        }
        else{
            // Games 0, 1 and 2 on a fresh board: the correct cell gets the target and each other
            // cell gets a distinct distractor, with the pool refilled only if it runs dry.
            wordPool =(ArrayList)wrongWords.clone();
            random.setSeed(SystemClock.elapsedRealtime());
            for(int i=0;i<cellCount;i++)
            {
                if(wordPool.size()==0){
                    wordPool =(ArrayList)wrongWords.clone();
                }
                // tmpInt1 is drawn for the correct cell as well, where it only sets the balloon
                // colour.
                tmpInt1=random.nextInt(wordPool.size());
                if(i==correctCell){
                    if(cells[i] instanceof TextView){
                        ((TextView)cells[i]).setText(targetWord);
                    }else{
                        ((TdishuView)cells[i]).setWord(targetWord);
                    }
                }
                else
                {
                    if(cells[i] instanceof TextView){
                        ((TextView)cells[i]).setText((String) wordPool.get(tmpInt1));
                    }else{
                        ((TdishuView)cells[i]).setWord((String) wordPool.get(tmpInt1));
                    }
                    wordPool.remove(tmpInt1);
                }
                if(gameType==0){
                    // Apples change artwork each round: round 1 uses drawables[0].
                    cells[i].setBackground(drawables[roundCount-1]);
                }else if(1==gameType){
                    cells[i].setRotation(0);
                    // The balloon colour comes from the pool index, so index 7 gives drawables[1].
                    // Rotation 0 makes the balloon hittable.
                    cells[i].setBackground(drawables[tmpInt1%6]);
                }
            }
        }
        // Enabling rlbg reopens onClick, which disabled it at the last correct hit.
        findViewById(R.id.rlbg).setEnabled(true);
    }
    /**
     * Ends the current game: it stops queued steps and music, plays soundIds[3] and stores how
     * many rounds were dealt for this gate. After dropTime+3000 ms (5000 for the usual 2000) it
     * posts RoundAdvanceTask when gateIndex is above 1, or RoundEndTask otherwise.
     */
    final void finishRound(int dropTime){
        taskHandler.removeCallbacksAndMessages(null);
        bgmPlayer.reset();
        soundPlayer.play(soundPlayer.soundIds[3],1,1, 1,0,1);
        // Gate 3 writes slot 0, gate 2 slot 1 and gate 1 slot 2; gate 0 also writes slot 0.
        if(gateIndex >=1){
            roundResults [3- gateIndex]=roundCount;
        }else{
            roundResults [0]=roundCount;
        }
        if(gateIndex >1){
            taskHandler.postDelayed(new RoundAdvanceTask(this), dropTime+3000);
        }else{
            taskHandler.postDelayed(new RoundEndTask(this), dropTime+3000);
        }
    }
    /**
     * Leaving early reports a score of zero for all three gates with RESULT_OK, then finishes with
     * the zoom transition.
     */
    @Override
    public void onBackPressed() {
        resultIntent.putExtra("score0",0);
        resultIntent.putExtra("score1",0);
        resultIntent.putExtra("score2",0);
        setResult(RESULT_OK,resultIntent);
        finish();
        overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
    }
    /**
     * Routes taps to the exit and replay buttons, to drop targets that speak their word, or to
     * game cells, whose index is the id minus 1001. Pairing games compare two chosen cards; the
     * other games compare the index with correctCell.
     */
    @Override
    public void onClick(View arg0) {
        if(isFinishing()||soundPlayer ==null)return;
        // Rapid repeated taps are dropped in every game except game 4.
        if(isRapidClick()&&4!=gameType)return;//防快速点击
        // rlbg stays disabled from a correct hit until fillWords runs, so taps in between are
        // ignored.
        if(!findViewById(R.id.rlbg).isEnabled())return;
        if(arg0.getVisibility()!=View.VISIBLE)return;
        switch (arg0.getId())
        {
            case R.id.vExit : onBackPressed();return;
            case R.id.vSound :
                // The replay button does nothing while mediaPlayer is still playing.
                if(mediaPlayer != null && mediaPlayer.isPlaying()){return;}
                playMusicBytes(voiceData);return;
            case 2001:
            case 2002:
            case 2003: playMusicBytes(NativeMethodUtils.GeneralGetVoiceData(gameHandle, ((TextView) arg0).getText().toString(),""));return;
            default:
                // Only ids 1001..1011, the eleven cells, get past this check.
                if(arg0.getId()<1001||arg0.getId()>1011)return;
                break;
        }
        {
            boolean isCorrect ;
            int clickedIndex = arg0.getId() - 1001;
            // Adding 20000 moves the index beyond any correctCell value (0..10), so the tap counts
            // as a miss. This applies to balloons with nonzero rotation and to moles carrying a
            // tag.
            if(1==gameType&&0!=arg0.getRotation()){//旋转不为0时不计为命中
                clickedIndex+=20000;
            }
            if(2==gameType&&arg0.getTag()!=null){//带标记的地鼠不计为命中
                clickedIndex+=20000;
            }
            // Nothing happens for a mole whose scrollY is within 90*scale of its height, or for
            // any tap in the drag games 4, 6 and 7.
            if(2==gameType&&((TdishuView)arg0).scrollY >=arg0.getHeight()-90*DisplayScaler.scale || 4==gameType || 6==gameType||7==gameType){
                //此时不响应点击
            }else{
                if(3==gameType||5==gameType||8==gameType){//气泡、对对碰、小鸟：两两配对
                    // A tap counts only while fewer than two cards are chosen. The first card is
                    // flipped and spoken; the second is compared with it.
                    if(selectedCells.size()<2){
                        selectedCells.add(arg0);
                        if(selectedCells.size()<2){//只选中了一个
                            arg0.startAnimation(flipAnimation);
                            soundPlayer.play(soundPlayer.soundIds[1],1,1, 1,0,1);
                            playMusicBytes(NativeMethodUtils.GeneralGetVoiceData(gameHandle, ((TextView)selectedCells.get(0)).getText().toString(),""));
                        }
                        else{
                            // Tapping the same card again drops the duplicate entry and repeats
                            // the card's word.
                            if(selectedCells.get(0)==arg0){//重复点了同一个
                                selectedCells.remove(1);
                                playMusicBytes(NativeMethodUtils.GeneralGetVoiceData(gameHandle, ((TextView)selectedCells.get(0)).getText().toString(),""));
                                return;
                            }
                            else{//点了第二个
                                arg0.startAnimation(flipAnimation);
                                playMusicBytes(NativeMethodUtils.GeneralGetVoiceData(gameHandle, ((TextView)selectedCells.get(1)).getText().toString(),""));
                            }
                            if(((TextView)selectedCells.get(0)).getText().equals(((TextView)arg0).getText())){
                                // Each match adds 13. Seven matches give 91 and the eighth gives
                                // 104, which is clamped to 100 and ends the game.
                                score +=13;
                                soundPlayer.play(soundPlayer.soundIds[2],1,1, 1,0,1);
                                if(score<100){
                                    arg0.removeCallbacks(matchCheckTask);
                                    arg0.postDelayed(matchCheckTask, 1000);
                                }else{
                                    score =100;
                                    finishRound(2000);
                                }
                            }else{
                                if(gateIndex >=1){
                                    ++wrongCounts[3- gateIndex];
                                }else{
                                    ++wrongCounts[0];
                                }soundPlayer.play(soundPlayer.soundIds[1],1,1, 1,0,1);
                                // A mismatch counts as a miss for the current gate and leaves the
                                // follow-up to matchCheckTask, as a match does.
                                arg0.removeCallbacks(matchCheckTask);
                                arg0.postDelayed(matchCheckTask, 1000);
                            }
                        }
                    }
                    return;
                }
                isCorrect=correctCell==clickedIndex;
                if (isCorrect )
                {
                    int playedStreamID=0;
                    score+=20;
                    // Game 0 plays the correct clip with loop argument -1 and passes the stream id
                    // to its drop task; other games use 0.
                    playedStreamID=soundPlayer.play(soundPlayer.soundIds[2],1,1, 1,(gameType==0?-1:0),1);
                    // Disabling rlbg blocks taps until fillWords enables it again.
                    findViewById(R.id.rlbg).setEnabled(false);
                    // Hits in rounds 1 to 4 move on to the next round; a hit in round 5 ends the
                    // game.
                    if(roundCount<5){
                        if(1==gameType){
                            arg0.setEnabled(false);
                            random.setSeed(SystemClock.elapsedRealtime());
                            // Rotation -1 makes every balloon a miss while the hit balloon spins
                            // and fades for 2.1 s.
                            for (int i = 0; i < 6; i++) {
                                cells[i].setRotation(-1);
                            }
                            ObjectAnimator.ofFloat(arg0, "rotationY", new float[]{0.0f,360*7}).setDuration(700*3).start();
                            ObjectAnimator.ofFloat(arg0, "alpha", new float[]{1f,0f}).setDuration(700*3).start();
                        }else if(2==gameType){
                            arg0.setEnabled(false);
                            random.setSeed(SystemClock.elapsedRealtime());
                            // Tagging every mole turns all of them into misses. ResumeTask runs
                            // 700 ms later.
                            for (int i = 0; i < 11;++i){
                                cells[i].setTag(2);
                            }
                            ((TdishuView)arg0).playGif(1);
                            taskHandler.removeCallbacksAndMessages(null);
                            taskHandler.postDelayed(new ResumeTask(this), 700);
                        }else if(gameType==0){
                            taskHandler.removeCallbacksAndMessages(null);
                            taskHandler.postDelayed(new DropTileTask(this,playedStreamID), 10);
                        }
                        // Only game 1 redeals here. Because rlbg is already disabled, fillWords
                        // posts RefreshTextTask, and the target word is spoken again.
                        if(2!=gameType&&gameType!=0){
                            fillWords();
                            playMusicBytes(voiceData);
                        }
                    }
                    else{
                        // Last balloon: all balloon tasks are cancelled, and the hit balloon grows
                        // to twice its size while spinning.
                        if(1==gameType){
                            for (int i = 0; i < 6; i++) {
                                cells[i].getHandler().removeCallbacksAndMessages(null);
                                cells[i].setRotation(1);
                            }
                            arg0.setEnabled(false);
                            arg0.bringToFront();
                            ObjectAnimator.ofFloat(arg0, "rotationY", new float[]{0f,360*5f}).setDuration(700*3).start();
                            ObjectAnimator.ofFloat(arg0, "scaleX", new float[]{1f,2f}).setDuration(700*3).start();
                            ObjectAnimator.ofFloat(arg0, "scaleY", new float[]{1f,2f}).setDuration(700*3).start();
                        }
                        else if(2==gameType){
                            arg0.setEnabled(false);
                            ((TdishuView)arg0).playGif(1);
                            arg0.postDelayed(new CancelCallbacksTask(this), 200);
                        }
                        // Game 0 ends through DropTileAltTask; the other games call finishRound
                        // directly.
                        taskHandler.removeCallbacksAndMessages(null);
                        if(gameType==0){
                            taskHandler.postDelayed(new DropTileAltTask(this,playedStreamID), 10);
                        }
                        else {
                            finishRound(2000);
                        }
                    }
                }
                else{//答错
                    // Wrong pick: the miss is counted for the gate, a mole plays animation 0, and
                    // any other view shakes.
                    if(gateIndex>=1){
                        ++wrongCounts[3-gateIndex];
                    }else{
                        ++wrongCounts[0];
                    }
                    if(2==gameType){
                        ((TdishuView)arg0).playGif(0);
                    }
                    else{
                        arg0.startAnimation(shakeAnimation);
                    }
                    soundPlayer.play(soundPlayer.soundIds[1],1,1, 1,0,1);
                }
            }
        }
    }
    /**
     * Sets up the shake animation, opens the word file, reads the module id and intent extras,
     * creates bgmPlayer, and posts GameStartTask after 500 ms. If the file fails to open, the
     * activity finishes instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_szgame);
        studyRecord.setText(getIntent().getStringExtra("ShelfType"));
        // A 50 ms duration with two reverse repeats gives three 50 ms sweeps.
        shakeAnimation.setDuration(50);
        shakeAnimation.setRepeatCount(2);
        shakeAnimation.setStartOffset(0);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(linearInterpolator);
        // The empty-string prefix turns a missing "FileName" extra into the text "null" rather
        // than a null argument.
        gameHandle= NativeMethodUtils.Generalfopen(""+getIntent().getStringExtra("FileName"), MyApplication.getInstance().getOpenFilePassword());
        if(gameHandle ==0){
            finish();
        }
        else{
            moduleId= NativeMethodUtils.GeneralGetModuleID(gameHandle);
            NativeMethodUtils.GeneralInitializePosition(gameHandle, DisplayScaler.screenWidth, DisplayScaler.screenHeight);
            NativeMethodUtils.GeneralSetGradeGroup(gameHandle, 1);
            gateIndex=getIntent().getIntExtra("gates", 0);
            wordIndex =getIntent().getIntExtra("wordindex", 0);
            gameType=getIntent().getIntExtra("whichgame", 0);
            // Module ordinals 11, 12 and 13 select games 2, 1 and 5, and any other game module
            // gets game 4. This replaces the "whichgame" extra.
            if(moduleId >=daDiShuModuleId){//游戏模块按模块id确定玩法
                random.setSeed(SystemClock.elapsedRealtime());
                switch (moduleId){
                    case 11:
                        gameType=2;
                        break;
                    case 12:
                        gameType=1;
                        break;
                    case 13:
                        gameType=5;
                        break;
                    default:
                        gameType=4;
                        break;
                }
            }
            // bgmPlayer is created only once. Its prepared listener receives the player after each
            // prepareAsync in setupGame.
            if(bgmPlayer ==null){
                bgmPlayer =new MediaPlayer();
                bgmPlayer.setOnErrorListener(new SoundErrorListener(this));//为MediaPlayer设置异常监听器
                bgmPlayer.setOnPreparedListener(new StartOnPreparedListener(this));//添加异步加载完毕事件
                bgmPlayer.setLooping(true);
            }
            taskHandler.postDelayed(new GameStartTask(this), 500);
        }
    }
    @Override
    protected void onPause() {
        // When finishing, releaseResources runs first and sets soundPlayer and bgmPlayer to null,
        // so the pauses below are skipped.
        if(isFinishing()){
            releaseResources();
        }
        if(soundPlayer !=null){
        soundPlayer.autoPause();
        }
        if(bgmPlayer !=null){
            // Any exception from pausing bgmPlayer in its current state is ignored.
            try {
                bgmPlayer.pause();
            } catch (Exception e) {
            }
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(soundPlayer !=null){
        soundPlayer.autoResume();
        }
        // Any exception from starting bgmPlayer in its current state is swallowed.
        if(bgmPlayer !=null){
            try {
                bgmPlayer.start();
            } catch (Exception e) {
            }
        }
    }
}

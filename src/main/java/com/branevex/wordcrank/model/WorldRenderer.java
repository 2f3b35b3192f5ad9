/*
 * Draws World's blocks and score popups each frame through one SpriteBatcher, with a separate
 * begin/end batch per block or popup. Each block is drawn by state: a pressed or plain brick with
 * a looping glow for special letters, a grunge sprite, or an explosion animation picked by letter
 * and previous state. Explosions and popups advance their own timers only while their non-looping
 * animation still yields a frame, and are set to GONE once it runs out. The renderer reads World's
 * lists and writes only state, timers and frames on their elements.
 */
package com.branevex.wordcrank.model;

import com.branevex.wordcrank.common.Util;
import com.branevex.wordcrank.common.WordHelper;
import com.branevex.wordcrank.framework.GLGame;
import com.branevex.wordcrank.framework.gl.Animation;
import com.branevex.wordcrank.framework.gl.SpriteBatcher;

public class WorldRenderer {

	GLGame game;
	World world;
	SpriteBatcher batcher;
	/**
	 * Shared clock for the looping special-letter glow, so all glows stay in phase.
	 */
	float passedTime = 0;
	Animation animation;
	/**
	 * Digit buffer for a popup score, refilled by Util.setScore before each draw.
	 */
	int[] score = new int[5];

	public WorldRenderer(GLGame game, SpriteBatcher batcher, World world) {
		this.batcher = batcher;
		this.game = game;
		this.world = world;
	}

	public void render(float deltaTime) {
		passedTime += deltaTime;

		// Order matters: selected blocks come first, then EXPLODING, then GRUNGE. Blocks in state
		// GONE are not drawn.
		for (int i = 0; i < world.blocks.getCount(); i++) {
			Block block = world.blocks.get(i);

			if (block.isSelected()) {
				renderBricksPressed(block, deltaTime);
			} else if (block.state == Block.EXPLODING) {
				// Special letters use the special explosion, ex-grunge blocks the rocket, and all
				// others the fade.
				if (WordHelper.isSpecialLetter(block.letter)) {
					animation = Assets.specialBrickExplode;
				} else {
					if (block.prevState == Block.GRUNGE) {
						animation = Assets.grungeBlockRocket;
					} else {
						animation = Assets.brickFade;
					}
				}

				// When the key frame comes back null, updateFrame returns false and the block
				// moves to GONE.
				if (animation != null && block.updateFrame(animation
						.getKeyFrame(block.passedTime, Animation.ANIMATION_NONLOOPING))) {
					// The block's own timer advances only while frames remain, so each explosion
					// starts from its first frame.
					block.passedTime += deltaTime;

					if (animation == Assets.brickFade) {
						batcher.beginBatch(Assets.blockAnimations);
						batcher.drawSprite(block._x + 18,
								block._y - 25, 36, 50,
								block.currentFrame);
						batcher.endBatch();
					} else if (animation == Assets.grungeBlockRocket){
						batcher.beginBatch(Assets.blockAnimations);
						// The rocket sprite moves 30 units in y per frame index.
						batcher.drawSprite( block._x + 25,
								block._y - 30 + (block.currentFrameIndex*30),
								block.currentFrame.width, block.currentFrame.height, block.currentFrame);
						batcher.endBatch();
					} else {
						batcher.beginBatch(Assets.blockAnimations);
						batcher.drawSprite(
								block._x + 27,
								block._y - 27,
								block.currentFrame.width,
								block.currentFrame.height, block.currentFrame);
						batcher.endBatch();
					}
				} else {
					// done with the explode animation
					block.updateState(Block.GONE);
				}
			} else if (block.state == Block.GRUNGE) {
				batcher.beginBatch(Assets.items);
				batcher.drawSprite(block._x + Block.WIDTH / 2.0f, block._y
						- Block.HEIGHT / 2.0f, Block.WIDTH, Block.HEIGHT,
						Assets.grungeBlock);
				batcher.endBatch();
			} else if (block.state != Block.GONE) {
				renderBricks(block, deltaTime);
			}
		}

		// Score popups are drawn after all blocks.
		renderScores(deltaTime);
	}

	private void renderBricksPressed(Block block, float deltaTime) {
		// glow for special blocks
		batcher.beginBatch(Assets.plainBricks);
		if (WordHelper.isSpecialLetter(block.letter)) {
			batcher.drawSprite(block._x + (57 - 31), block._y
					- (50 - 30), 70, 70,
					Assets.specialBricksGlow.getKeyFrame(passedTime,
							Animation.ANIMATION_LOOPING));
		}

		// The brick is drawn at its center, x + WIDTH/2 and y - HEIGHT/2, after the glow in the
		// same batch.
		Assets.regularBricksPressed.drawBlock(batcher, block.position, block._x
				+ Block.WIDTH / 2.0f, block._y - Block.HEIGHT / 2.0f);
		batcher.endBatch();
	}

	private void renderBricks(Block block, float deltaTime) {
		// glow for special blocks
		batcher.beginBatch(Assets.plainBricks);

		if (WordHelper.isSpecialLetter(block.letter)) {
			batcher.drawSprite(block._x + (57 - 31), block._y
					- (50 - 30), 70, 70,
					Assets.specialBricksGlow.getKeyFrame(passedTime,
							Animation.ANIMATION_LOOPING));
		}

		Assets.regularBricks.drawBlock(batcher, block.position, block._x
				+ Block.WIDTH / 2.0f, block._y - Block.HEIGHT / 2.0f);
		batcher.endBatch();

	}

	private void renderScores(float deltaTime) {
		for (int i = 0; i < world.scores.getCount(); i++) {
			Score scoreObj = world.scores.get(i);

			// Only live popups are drawn. A null key frame marks the popup done (GONE).
			if (scoreObj.state == Score.VALID) {
				// Fills the digit buffer from the popup's score before drawing.
				Util.setScore(score, scoreObj.score);

				if (scoreObj.updateFrame(Assets.numberAnim.getKeyFrame(
						scoreObj.passedTime, Animation.ANIMATION_NONLOOPING))) {
					scoreObj.passedTime += deltaTime;

					batcher.beginBatch(Assets.graffitiStrings);
					Assets.numbersForScore.drawText(batcher, score,
							scoreObj.score, (int) (scoreObj._x) + 57,
							(int) (scoreObj._y) + 15 - (scoreObj.currentFrameIndex*8));
					batcher.endBatch();
				} else {
					scoreObj.state = Score.GONE;
				}
			}
		}
	}

}

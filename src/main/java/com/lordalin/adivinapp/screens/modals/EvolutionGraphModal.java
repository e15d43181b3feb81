/*
 * Shows a fixed evolution-graph image centered over a dimmed full-stage overlay, with a close
 * button at the graph's top-right corner. The group is built hidden and added to the stage at
 * z-index 300; show and close toggle its visibility and the isShowing flag. A tap on the overlay,
 * the graph or the close button just closes it, and none of these taps invokes the callback field.
 * setZIndex, toFront and remove let the caller reorder or detach the group after construction.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.Tools;

public class EvolutionGraphModal {


    private Stage mStage;
    private Group mModalGroup;

    private boolean mIsShowing;

    public Callback<Object> callback;

    public EvolutionGraphModal(Stage pStage) {
        mStage = pStage;
        mModalGroup = new Group();
        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));
        // Attached to the overlay, so a tap outside the graph dismisses it.
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        };
        overlayerActor.addListener(listener);

        Image graph = new Image(AssetsHandler.getInstance().findRegion("evolution_graph"));
        // Centered on the stage without any platform offset.
        graph.setPosition(mStage.getWidth() / 2f - graph.getWidth() / 2f, mStage.getHeight() / 2f - graph.getHeight() / 2f);
        graph.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        ImageButton mCloseButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close_over")));
        mCloseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        // The button's right edge lines up with the graph's, and its top sits 10 units above the
        // graph's top edge.
        float closeButtonX = graph.getX() + graph.getWidth() - mCloseButton.getWidth();
        mCloseButton.setPosition(Tools.getScreenPixels(0) + closeButtonX, graph.getY() + graph.getHeight() - mCloseButton.getHeight() + Tools.getScreenPixels(10));

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(graph);
        mModalGroup.addActor(mCloseButton);
        mModalGroup.setVisible(false);
        // Names the group, so scene2d lookups such as findActor can match it.
        mModalGroup.setName("graph_modal");
        mStage.addActor(mModalGroup);
        // libGDX places the group at the end of the stage's children when 300 exceeds their count.
        mModalGroup.setZIndex(300);
    }

    public void show() {
        mIsShowing = true;
        mModalGroup.setVisible(true);
    }

    public void close() {
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }

    /**
     * Same effect as remove: it detaches the group from the stage.
     */
    public void dispose() {
        mModalGroup.remove();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setZIndex(int index) {
        mModalGroup.setZIndex(index);
    }

    public void toFront() {
        mModalGroup.toFront();
    }

    public void remove() {
        mModalGroup.remove();
    }
}

package cn.dalsano.pelnotec.sdk.strategy;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.ui.bean.BMStreamDiff;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the video wall on a phone. The first page shows the first tile big and the second in
 * the small window. With more than two tiles, grid pages follow with every tile, four per page.
 */
public class BMPhoneStreamModelPageStrategy {

    private static final int GRID_PAGE_SIZE = 4;

    public BMPhoneStreamModelPageStrategy() {
    }

    /**
     * models is in display order: main tile, small-window tile, then the rest.
     */
    public List<BMStreamDiff> getPages(List<BMStreamModel> models) {
        List<BMStreamDiff> pages = new ArrayList<>();
        if (models.isEmpty()) {
            return pages;
        }
        BMStreamDiff mainPage = new BMStreamDiff(BMConstants.TypeVideoView.VIEW_MAIN);
        mainPage.setPosition(0);
        mainPage.setDiff(BMConstants.TypeVideoView.VIEW_MAIN.name());
        for (int i = 0; i < models.size() && i < 2; i++) {
            mainPage.addBMStreamDiff(createItem(BMConstants.TypeVideoView.VIEW_MAIN, i, models.get(i)));
        }
        pages.add(mainPage);
        if (models.size() <= 2) {
            return pages;
        }
        BMStreamDiff gridPage = null;
        for (int i = 0; i < models.size(); i++) {
            if (i % GRID_PAGE_SIZE == 0) {
                gridPage = new BMStreamDiff(BMConstants.TypeVideoView.VIEW_GRID);
                gridPage.setPosition(pages.size());
                gridPage.setDiff(BMConstants.TypeVideoView.VIEW_GRID.name());
                pages.add(gridPage);
            }
            gridPage.addBMStreamDiff(createItem(BMConstants.TypeVideoView.VIEW_GRID, i % GRID_PAGE_SIZE, models.get(i)));
        }
        return pages;
    }

    private BMStreamDiff createItem(BMConstants.TypeVideoView viewType, int position, BMStreamModel model) {
        BMStreamDiff item = new BMStreamDiff(viewType);
        item.setPosition(position);
        item.setDiff(model.getTypeStreamModel().name());
        item.setUserId(model.getUserID());
        item.setStreamId(model.getStreamId());
        item.setNickName(model.getNickName());
        item.setAudioEnable(model.getAudioEnable());
        item.setVideoEnable(model.getVideoEnable());
        item.setBmStreamModel(model);
        return item;
    }
}

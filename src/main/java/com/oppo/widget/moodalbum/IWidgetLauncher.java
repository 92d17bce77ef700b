package com.oppo.widget.moodalbum;

/**
 * <P>IWidgetLauncher。</P>
 * @Filename:
 * IWidgetLauncher.java
 *
 * 定义用于获取Widget Launcher的状态
 *
 * @Description:
 * 定义为Callback到Launcher中使用
 *
 */
public interface IWidgetLauncher {
    /**
     * Launcher Panal显示时，回调此函数用于启动Widget的操作
     */
    public abstract void onShow(boolean findStatus);

    /**
     * Launcher Panal隐藏时，回调此函数用于停止Widget的操作
     */
    public abstract void onHide();
    /**
     * 用于主动隐藏Launcher
     */
    public abstract void onCloseCamera();
    /**
     * Launcher Widget scroll change listener
     *
     * @param isCurrentPage
     */
    public abstract void onScrollChange(boolean isCurrentPage);

    public abstract void onScrollBegin();

    public abstract void onWidgetAdded();
}

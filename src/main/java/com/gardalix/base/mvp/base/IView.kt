package com.gardalix.base.mvp.base

/**
 * IView接口目前没什么用，主要用来强制约束成IView，因为IPresenter有一个where：IView
 * 限定类型
 */
interface IView

package com.melvaren.app.presenter;

public interface IProductImportPresenter extends IPresenter {

}

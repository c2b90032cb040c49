package app.pushviewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import common.PagedItems;

/** The push inbox's list, kept across the screen's re-creations. */
public class PushListViewModel extends ViewModel {
    public final MutableLiveData<PagedItems> pushList = new MutableLiveData<>();
}

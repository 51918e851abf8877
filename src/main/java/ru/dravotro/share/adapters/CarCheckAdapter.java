/*
 * An ArrayAdapter of CheckField entries that keeps the layout resource id it was given in
 * mResource; all list behaviour comes from the base adapter.
 */
package ru.dravotro.share.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.dravotro.share.api.CheckField;

public class CarCheckAdapter extends ArrayAdapter<CheckField> {

    int mResource;

    public CarCheckAdapter(@NonNull Context context, int resource, @NonNull List<CheckField> objects) {
        super(context, resource, objects);

        this.mResource = resource;
    }
}

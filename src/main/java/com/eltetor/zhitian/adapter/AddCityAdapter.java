/*
 * Lists cities in a RecyclerView, one add_city_item row each, and reports taps to a registered
 * listener together with the row position. The adapter keeps the caller's list rather than a copy,
 * so the caller's changes show after the adapter is notified. The holder binds its two text views
 * through ButterKnife and keeps the row view for the click handler.
 */
package com.eltetor.zhitian.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltetor.zhitian.R;
import com.eltetor.zhitian.data.City;

import java.util.List;

public class AddCityAdapter extends RecyclerView.Adapter<AddCityAdapter.ViewHolder> {

    private List<City> citiesList;
    private onItemClickListener listener;

    public AddCityAdapter(List<City> cities) {
        citiesList = cities;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_city_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        City addedCity = citiesList.get(position);
        // provinceTv shows the city name and cityTv shows the town name.
        holder.provinceTv.setText(addedCity.getCityName());
        holder.cityTv.setText(addedCity.getTownName());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time. setOnItemClickListener must be called
                // before any row is tapped, since listener is used without a check.
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return citiesList.size();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.province_tv)
        TextView provinceTv;
        @BindView(R.id.city_tv)
        TextView cityTv;
        /**
         * The whole row, which receives the click listener.
         */
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            view = itemView;
        }
    }
}
